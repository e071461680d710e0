/*
 * Parses a text of literal characters mixed with ${NAME} or ${NAMEparam} commands into an ordered
 * list of entries, each holding a reference back to this sequence. One left-to-right pass
 * alternates between copying literal text and decoding a command. The first error stops the pass,
 * logs it and sets result, while success stores the source text. Callers read getResult first,
 * then iterate getCommand from 0 to getCommandCount minus one.
 */
package com.milerio.android.barcodekbd.keys;

import android.view.KeyEvent;

import com.milerio.android.support.HexString;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import java.io.Serializable;
import java.util.ArrayList;

public class KeySequence extends ConfigMarker implements Serializable {

    /**
     * Shared by all instances; each parse error is logged with the input from the failing "${"
     * onward, for example "${FOO}tail" for an unknown name.
     */
    static protected Logger           log      = LoggerRegistry.getLogger("TEC-IT SimulateKeys");

    /**
     * Raw list of entries in input order; after a failed parse it still holds the entries added
     * before the error.
     */
    private ArrayList                 commands = new ArrayList();

    /**
     * Source text, set only when a parse completes.
     */
    private String                    commandText = null;

    /**
     * Read through getResult, the only way for callers to tell why a parse stopped.
     */
    private ParseResult               result;

    /**
     * Leaves result null and commands empty. Only the String constructor sets a ParseResult.
     */
    public KeySequence() {
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= n < getCommandCount().
     */
    public Entry getCommand(int n) {
        return (Entry) commands.get(n);
    }

    public int getCommandCount() {
        return commands.size();
    }

    public String toString() {
        return commandText;
    }

    public ParseResult getResult() {
        return result;
    }

    public KeySequence(String chars) {
        // cmdPos is reused: first the index of "${", then the start of the name, then the index of
        // the closing '}'. cmdStart keeps the "${" index for the error messages.
        int pos = 0, cmdStart, cmdPos, cmdEnd;
        String cmd;
        Integer code;
        boolean hasParam;

        // Null or empty input yields no entries and is reported distinctly from a parse error.
        if ((chars == null) || (chars.length() == 0)) {
            // Clearing here keeps getCommandCount at zero for empty input.
            commands.clear();
            this.commandText = null;
            this.result = ParseResult.INPUT_NULL_OR_EMPTY;
            return;
        }

        if ((this.commandText != null) && this.commandText.equals(chars)) {
            this.result = ParseResult.INPUT_EQUALS_PREVIOUS;
            return;
        }

        final int length = chars.length();

        commands.clear();
        // Each pass emits at most one TextEntry for the literal text before the next "${", then
        // one entry for that command. A "${" in the input always starts a command and cannot be
        // escaped.
        for (; pos < length;) {
            // The search starts at pos, so consumed text is never scanned again.
            cmdPos = chars.indexOf("${", pos);
            // No command is left, so the rest becomes one TextEntry and the loop ends. For
            // "ab${E}cd" the first pass adds "ab" and the ENTER key, then the second pass lands
            // here at pos 6 and adds "cd".
            if (cmdPos < 0) {
                commands.add(new TextEntry(this, chars.substring(pos)));
                pos = length;
                continue;
            }
            else if (cmdPos > pos) {
                // Skipped when the command starts right at pos, so "${E}${T}" yields no empty
                // TextEntry between the two key events.
                commands.add(new TextEntry(this, chars.substring(pos, cmdPos)));
            }

            cmdStart = cmdPos;
            hasParam = false;
            cmdPos += 2; // Move behind "${"

            // The order of these tests matters because startsWith takes the first prefix that
            // fits. Longer names must come before their prefixes: BACKSPACE before BACK, F10 to
            // F12 before F1, INPUT_UPPER before INPUT, USER_DATA_UPPER before USER_DATA, and every
            // full name before the single-letter short forms. Otherwise "${BACK}" would match "B"
            // and "${F12}" would match "F1" with "2" left over as a parameter.
            if (chars.startsWith(cmd = "BACKSPACE", cmdPos)) {
                code = KeyEvent.KEYCODE_DEL;
            }
            else if (chars.startsWith(cmd = "BACK", cmdPos)) {
                code = KeyEvent.KEYCODE_BACK;
            }
            else if (chars.startsWith(cmd = "CONFIRM", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_CENTER;
            }
            else if (chars.startsWith(cmd = "DOWN", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_DOWN;
            }
            else if (chars.startsWith(cmd = "ENTER", cmdPos)) {
                code = KeyEvent.KEYCODE_ENTER;
            }
            else if ((chars.startsWith(cmd = "F12", cmdPos))) {
                code = KeyEvent.KEYCODE_F12;
            }
            else if ((chars.startsWith(cmd = "F11", cmdPos))) {
                code = KeyEvent.KEYCODE_F11;
            }
            else if ((chars.startsWith(cmd = "F10", cmdPos))) {
                code = KeyEvent.KEYCODE_F10;
            }
            else if (chars.startsWith(cmd = "F1", cmdPos)) {
                code = KeyEvent.KEYCODE_F1;
            }
            else if ((chars.startsWith(cmd = "F2", cmdPos))) {
                code = KeyEvent.KEYCODE_F2;
            }
            else if ((chars.startsWith(cmd = "F3", cmdPos))) {
                code = KeyEvent.KEYCODE_F3;
            }
            else if ((chars.startsWith(cmd = "F4", cmdPos))) {
                code = KeyEvent.KEYCODE_F4;
            }
            else if ((chars.startsWith(cmd = "F5", cmdPos))) {
                code = KeyEvent.KEYCODE_F5;
            }
            else if ((chars.startsWith(cmd = "F6", cmdPos))) {
                code = KeyEvent.KEYCODE_F6;
            }
            else if ((chars.startsWith(cmd = "F7", cmdPos))) {
                code = KeyEvent.KEYCODE_F7;
            }
            else if ((chars.startsWith(cmd = "F8", cmdPos))) {
                code = KeyEvent.KEYCODE_F8;
            }
            else if ((chars.startsWith(cmd = "F9", cmdPos))) {
                code = KeyEvent.KEYCODE_F9;
            }
            else if (chars.startsWith(cmd = "KEY", cmdPos)) {
                // Negative codes are internal markers handled by the switch below; Android key
                // codes are never negative, so the two cannot clash.
                code = -1000;
                hasParam = true;
            }
            else if (chars.startsWith(cmd = "INPUT_UPPER", cmdPos)) {
                code = -994;
            }
            else if (chars.startsWith(cmd = "INPUT", cmdPos)) {
                code = -999;
            }
            else if (chars.startsWith(cmd = "LEFT", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_LEFT;
            }
            else if (chars.startsWith(cmd = "NOW", cmdPos)) {
                code = -998;
            }
            else if (chars.startsWith(cmd = "RIGHT", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            else if (chars.startsWith(cmd = "SB", cmdPos)) {
                // SB is another name for BACK and yields the same KEYCODE_BACK event.
                code = KeyEvent.KEYCODE_BACK;
            }
            else if (chars.startsWith(cmd = "SELECT", cmdPos)) {
                code = -996;
            }
            else if (chars.startsWith(cmd = "TAB", cmdPos)) {
                code = KeyEvent.KEYCODE_TAB;
            }
            else if (chars.startsWith(cmd = "UP", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_UP;
            }
            else if (chars.startsWith(cmd = "USER_DATA_UPPER", cmdPos)) {
                code = -994;
            }
            else if (chars.startsWith(cmd = "USER_DATA", cmdPos)) {
                code = -999;
            }
            else if (chars.startsWith(cmd = "WAIT", cmdPos)) {
                code = -997;
                hasParam = true;
            }
            else if (chars.startsWith(cmd = "HEX", cmdPos)) {
                code = -995;
            }
            else if ((chars.startsWith(cmd = "COPY", cmdPos))) {
                code = KeyEvent.KEYCODE_COPY;
            }
            else if ((chars.startsWith(cmd = "PASTE", cmdPos))) {
                code = KeyEvent.KEYCODE_PASTE;
            }
            else if ((chars.startsWith(cmd = "VOLUME_DOWN", cmdPos))) {
                code = KeyEvent.KEYCODE_VOLUME_DOWN;
            }
            else if ((chars.startsWith(cmd = "VOLUME_MUTE", cmdPos))) {
                code = KeyEvent.KEYCODE_VOLUME_MUTE;
            }
            else if ((chars.startsWith(cmd = "VOLUME_UP", cmdPos))) {
                code = KeyEvent.KEYCODE_VOLUME_UP;
            }
            else if (chars.startsWith(cmd = "B", cmdPos)) {
                code = KeyEvent.KEYCODE_DEL;
            }
            else if (chars.startsWith(cmd = "C", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_CENTER;
            }
            else if (chars.startsWith(cmd = "D", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_DOWN;
            }
            else if (chars.startsWith(cmd = "E", cmdPos)) {
                code = KeyEvent.KEYCODE_ENTER;
            }
            else if (chars.startsWith(cmd = "I", cmdPos)) {
                code = -999;
            }
            else if (chars.startsWith(cmd = "K", cmdPos)) {
                code = -1000;
                hasParam = true;
            }
            else if (chars.startsWith(cmd = "L", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_LEFT;
            }
            else if (chars.startsWith(cmd = "N", cmdPos)) {
                code = -998;
            }
            else if (chars.startsWith(cmd = "R", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            else if (chars.startsWith(cmd = "S", cmdPos)) {
                code = -996;
            }
            else if (chars.startsWith(cmd = "T", cmdPos)) {
                code = KeyEvent.KEYCODE_TAB;
            }
            else if (chars.startsWith(cmd = "U", cmdPos)) {
                code = KeyEvent.KEYCODE_DPAD_UP;
            }
            else if (chars.startsWith(cmd = "W", cmdPos)) {
                code = -997;
                hasParam = true;
            }
            else if ((chars.startsWith(cmd = "X", cmdPos)) || (chars.startsWith(cmd = "x", cmdPos))) {
                code = -995;
            }
            else {
                // Parsing stops here, and the entries added for earlier parts of the input stay
                // readable through getCommand.
                log.error("SimulateKey: Invalid parameter(1) " + chars.substring(cmdStart));
                this.result = ParseResult.UNKNOWN_COMMAND;
                return;
            }

            // Whatever lies between the command name and the next '}' is the parameter text. For
            // "${WAIT500}", cmdPos is 2, cmdEnd is 6, the '}' is at 9, and the parameter is "500".
            // Commands without a parameter ignore this text, except HEX, which reads it as hex
            // digits.
            cmdEnd = cmdPos + cmd.length();
            // The first '}' after the name closes the command, so "${ENTER" without one gives
            // NO_COMMAND_END and a parameter can never contain '}'.
            if ((cmdPos = chars.indexOf('}', cmdEnd)) < 0) {
                log.error("SimulateKey: Invalid parameter(2) " + chars.substring(cmdStart));
                this.result = ParseResult.NO_COMMAND_END;
                return;
            }

            // Stays 0 for commands without a parameter; only the WAIT and KEY cases below read n.
            int n = 0;
            if (hasParam) {
                // A parameter command needs at least one character before '}', so "${WAIT}" is
                // rejected.
                if (cmdEnd == cmdPos) {
                    log.error("SimulateKey: Invalid parameter(3) " + chars.substring(cmdStart));
                    this.result = ParseResult.NOT_A_NUMBER;
                    return;
                }

                try {
                    // parseInt accepts a leading sign, so "${W+20}" gives 20, while spaces or
                    // values beyond the int range throw and end as NOT_A_NUMBER.
                    n = Integer.parseInt(chars.substring(cmdEnd, cmdPos));
                }
                catch (NumberFormatException e) {
                    log.error("SimulateKey: Invalid parameter(3) " + chars.substring(cmdStart));
                    this.result = ParseResult.NOT_A_NUMBER;
                    return;
                }
                // Zero and negative values are rejected, so DelayEntry and KeyEventEntry only ever
                // receive n >= 1.
                if (n <= 0) {
                    log.error("SimulateKey: Invalid parameter(4) " + chars.substring(cmdStart));
                    this.result = ParseResult.INVALID_NUMBER;
                    return;
                }
            }

            // code is an Integer unboxed for the switch; every path that reaches here has assigned
            // it, since the unknown-name branch returns.
            switch (code) {
                // timer
                case -997:
                    // For "${WAIT500}" this adds a DelayEntry holding 500.
                    commands.add(new DelayEntry(this, n));
                    break;

                // input data placeholder
                case -999:
                // input data placeholder, upper case
                case -994:
                    // The placeholder is rebuilt from the name that matched, so "${I}" and
                    // "${INPUT}" produce different DataEntry texts, even though both share code
                    // -999.
                    commands.add(new DataEntry(this, String.format("${%s}", cmd)));
                    break;

                // time now (no parameter)
                case -998:
                    commands.add(new NowEntry(this));
                    break;

                // select all
                case -996:
                    commands.add(new SelectAllEntry(this));
                    break;

                // hex encoded characters
                case -995:
                    // HEX and X take the same slice between name and '}' that the numeric commands
                    // parse, so "${HEX0A}" passes "0A"; HexString decides whether it is valid.
                    String hex = chars.substring(cmdEnd, cmdPos);
                    HexString hexString = new HexString(hex);
                    if (hexString.isValid())
                        commands.add(new MappingEntry(this, hexString));
                    else {
                        log.error("SimulateKey: Invalid parameter(5) " + chars.substring(cmdStart));
                        this.result = ParseResult.INVALID_HEX;
                        return;
                    }
                    break;

                // key event with the given key code
                case -1000:
                    // For KEY the parsed number is used as the key code. The other key commands
                    // use the fixed codes set above.
                    commands.add(new KeyEventEntry(this, n, 1));
                    break;

                // predefined key code
                default:
                    // Every fixed key name, including VOLUME_UP, COPY and PASTE, becomes one
                    // KeyEventEntry with its KeyEvent code and the same trailing argument 1 that
                    // KEY uses.
                    commands.add(new KeyEventEntry(this, code, 1));
                    break;
            }
            // This skips past the closing '}' so the next pass resumes in the literal text after
            // it.
            pos = cmdPos + 1;
        }

        // commandText and VALID_KEY are set only after the whole input has parsed. toString
        // therefore returns null for any failed or empty input.
        this.commandText = chars;
        this.result = ParseResult.VALID_KEY;
    }

}
