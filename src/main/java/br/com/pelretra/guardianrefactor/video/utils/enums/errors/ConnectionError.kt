/*
 * Turns integer login result codes into error constants, each with a fixed English message and an
 * Android string resource id for display. from looks a code up in a map built once when the
 * companion loads. It returns null for any code that is not listed, such as 11 or 21.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums.errors

import br.com.pelretra.guardianrefactor.R

enum class ConnectionError(val value: Int) {
	HIGH_LEVEL_SECURITY_NOT_SUPPORTED(-1),
	NO_ERROR(0),
	WRONG_PASSWORD(1),
	WRONG_USER(2),
	CONNECTION_OVERTIME(3),
	ALREADY_LOGGED(4),
	ACCOUNT_BLOCKED(5),
	ACCOUNT_BLACK_LISTED(6),
	SYSTEM_BUSY(7),
	FAILED_SUB_CONNECTION(8),
	CONNECTION_FAILURE(9),
	EXCEED_MAX_USERS(10),
	INVALID_SOFTWARE_VERSION(20);

	/**
	 * Both whens list every constant and have no else, so a new constant fails to compile until
	 * both methods handle it.
	 */
	fun getMessage(): String {
		return when (this) {
			HIGH_LEVEL_SECURITY_NOT_SUPPORTED -> "Login with high level security not supported"
			NO_ERROR -> "Unknown error"
			WRONG_PASSWORD -> "Wrong password"
			WRONG_USER -> "Wrong username"
			CONNECTION_OVERTIME -> "Connection overtime"
			ALREADY_LOGGED -> "Already logged"
			ACCOUNT_BLOCKED -> "Account is blocked for exceeding maximum retries"
			ACCOUNT_BLACK_LISTED -> "Account is blacklisted (IP filter)"
			SYSTEM_BUSY -> "System is busy"
			FAILED_SUB_CONNECTION -> "Failed sub-connection"
			CONNECTION_FAILURE -> "Connection failure"
			EXCEED_MAX_USERS -> "The maximum number of users has been exceeded"
			INVALID_SOFTWARE_VERSION -> "Device not supported: Invalid software version"
		}
	}

	fun getMessageResource(): Int {
		return when (this) {
			// Three codes share the generic cant_connect_with_device text, so the resource alone
			// can't tell them apart.
			HIGH_LEVEL_SECURITY_NOT_SUPPORTED, NO_ERROR, CONNECTION_FAILURE -> R.string.cant_connect_with_device
			WRONG_PASSWORD -> R.string.wrong_password
			WRONG_USER -> R.string.wrong_user
			CONNECTION_OVERTIME -> R.string.connection_timeout
			ALREADY_LOGGED -> R.string.already_logged
			ACCOUNT_BLOCKED -> R.string.account_blocked
			ACCOUNT_BLACK_LISTED -> R.string.account_blacklisted
			SYSTEM_BUSY -> R.string.system_busy
			FAILED_SUB_CONNECTION -> R.string.sub_connection_failure
			EXCEED_MAX_USERS -> R.string.max_users_connected
			INVALID_SOFTWARE_VERSION -> R.string.video_invalid_software_version
		}
	}

	companion object {
		/**
		 * associateBy keeps the last entry for a repeated key, so codes must stay unique or from
		 * will silently lose one constant.
		 */
		private val map = ConnectionError.values().associateBy(ConnectionError::value)

		fun from(index: Int): ConnectionError? {
			return map[index]
		}
	}
}
