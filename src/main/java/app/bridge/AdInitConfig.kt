package app.bridge

/**
 * The app's own settings handed to the Pangle SDK at initSdk (TtAdConfig.initConfig).
 */
class AdInitConfig
