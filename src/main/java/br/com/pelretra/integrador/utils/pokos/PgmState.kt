package br.com.pelretra.integrador.utils.pokos

class PgmState(
	var pgm1State: Boolean? = null,
	var pgm2State: Boolean? = null
) {
	// A null state only matches a null state on the other side
	override fun equals(other: Any?): Boolean {
		val otherState = other as? PgmState ?: return false
		// Each state must be equal to the other side's state, null included.
		if (pgm1State == otherState.pgm1State) {
			if (pgm2State == otherState.pgm2State) {
				return true
			}
		}
		return false
	}

	/**
	 * Null states hash as 0.
	 */
	override fun hashCode(): Int {
		var result = pgm1State?.hashCode() ?: 0
		result = 31 * result + (pgm2State?.hashCode() ?: 0)
		return result
	}
}
