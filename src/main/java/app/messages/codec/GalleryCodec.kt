/*
 * Adds the gallery's enums and data classes to Flutter's standard codec. writeValue puts a type
 * byte from 129 to 137 before each such value and then writes its raw number or field list with
 * the standard encoding; readValueOfType reads that nested value back and rebuilds the type from
 * it. Any other byte or value falls through to the standard codec. writeValue and readValueOfType
 * must agree on each type's byte.
 */
package app.messages.codec

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The codec of every gallery channel: the standard types plus the gallery's own, each written as
 * its type byte (129 and up) followed by its raw number or its field list.
 */
object GalleryCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            // A null nested value gives null, and so does an unknown raw number, because ofRaw
            // finds no entry. For example, byte 129 followed by 1 reads as STOPPED.
            129.toByte() -> (readValue(buffer) as Int?)?.let { VisibilityMode.ofRaw(it) }
            130.toByte() -> (readValue(buffer) as Int?)?.let { NotificationGroup.ofRaw(it) }
            131.toByte() -> (readValue(buffer) as Int?)?.let { FilesCursorType.ofRaw(it) }
            132.toByte() -> (readValue(buffer) as Int?)?.let { FilesSortingMode.ofRaw(it) }
            // fromList reads the list by index, so the order must match toList. A shorter list or
            // an element of the wrong type throws.
            133.toByte() -> (readValue(buffer) as List<Any?>?)?.let { GalleryItem.fromList(it) }
            134.toByte() -> (readValue(buffer) as List<Any?>?)?.let { GalleryPageData.fromList(it) }
            135.toByte() -> (readValue(buffer) as List<Any?>?)?.let { DirectoryFile.fromList(it) }
            136.toByte() -> (readValue(buffer) as List<Any?>?)?.let { NotificationChannelPayload.fromList(it) }
            137.toByte() -> (readValue(buffer) as List<Any?>?)?.let { NotificationPayload.fromList(it) }
            else -> super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is VisibilityMode -> {
                stream.write(129)
                writeValue(stream, value.raw)
            }
            is NotificationGroup -> {
                stream.write(130)
                writeValue(stream, value.raw)
            }
            is FilesCursorType -> {
                stream.write(131)
                writeValue(stream, value.raw)
            }
            is FilesSortingMode -> {
                stream.write(132)
                writeValue(stream, value.raw)
            }
            is GalleryItem -> {
                stream.write(133)
                writeValue(stream, value.toList())
            }
            is GalleryPageData -> {
                stream.write(134)
                writeValue(stream, value.toList())
            }
            is DirectoryFile -> {
                stream.write(135)
                writeValue(stream, value.toList())
            }
            is NotificationChannelPayload -> {
                stream.write(136)
                writeValue(stream, value.toList())
            }
            is NotificationPayload -> {
                // The field list goes through writeValue again, so the NotificationGroup inside it
                // is written with its own byte, 130.
                stream.write(137)
                writeValue(stream, value.toList())
            }
            else -> super.writeValue(stream, value)
        }
    }
}
