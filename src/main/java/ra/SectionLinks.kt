package ra

import com.flipboard.data.models.ValidSectionLink

/** The section an entry belongs to: the server lists it first. */
fun List<ValidSectionLink>.primarySectionLink(): ValidSectionLink? = firstOrNull()
