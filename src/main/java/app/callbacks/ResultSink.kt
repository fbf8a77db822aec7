package app.callbacks

/**
 * Takes the result of a message the host sent to Dart: the decoded reply, or the error that
 * came back instead.
 */
typealias ResultSink = (Result<Any?>) -> Unit
