package app.result

/** A reply from Dart that carries an error instead of a value: a failed result. */
typealias ResponseEnvelope = Result<Any?>
