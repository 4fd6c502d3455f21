package strings

import java.text.Normalizer

/** The string in one Unicode form (NFC), so that equal texts compare equal. */
fun String.unify(): String = Normalizer.normalize(this, Normalizer.Form.NFC)
