package app.messages.codec

/**
 * The host API that MessageHandler serves on "dev.flutter.pigeon.azari.Request.<method>": the
 * storage value (queryValue) and the list job (list). ApiSetup.setUp registers it.
 */
interface Request
