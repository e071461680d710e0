package com.milerio.android.barcodekbd.keys;

	/** Result returned by the parsing method.
*
	*/
	public enum ParseResult {
        /**
         * Outcomes a parser can report; VALID_KEY is the only success value.
         */
        UNKNOWN_COMMAND,
        NO_COMMAND_END,
        NOT_A_NUMBER,
        INVALID_NUMBER,
        INVALID_HEX,
        INPUT_NULL_OR_EMPTY,
        INPUT_EQUALS_PREVIOUS,
        VALID_KEY
    }
