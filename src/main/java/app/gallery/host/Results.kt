@file:JvmName("Results")

package app.gallery.host

/** The value of a reply [Result] handed to a Java sink, or null when the reply failed. */
fun getOrNull(result: Any?): Any? = (result as Result<*>).getOrNull()
