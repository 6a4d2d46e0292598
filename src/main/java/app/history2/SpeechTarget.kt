package app.history2

/**
 * The field that spoken input is written into.
 */
enum class SpeechTarget {
    MEDICINE_NAME,
    INSTRUCTION
}
