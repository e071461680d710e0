/*
 * Parses a key-sequence string into an ordered list of entries that the KeySequence API reads back
 * by index. Plain text outside ${...} commands becomes TextEntry objects. Each command is matched
 * by name prefix and becomes a key event, a delay, a now entry or a hex mapping, or is passed on
 * unchanged as text. Parsing happens once, in the constructor, which sets parseResult on every
 * path and appends the text of key commands to the caller's list. getResult, getCommandCount,
 * getCommand and toString only read the stored state.
 */
package com.milerio.bluepiano.barcodekbd.simulatekeys;

import android.view.KeyEvent;

import com.milerio.android.barcodekbd.keys.DelayEntry;
import com.milerio.android.barcodekbd.keys.Entry;
import com.milerio.android.barcodekbd.keys.KeyEventEntry;
import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.keys.MappingEntry;
import com.milerio.android.barcodekbd.keys.NowEntry;
import com.milerio.android.barcodekbd.keys.ParseResult;
import com.milerio.android.barcodekbd.keys.TextEntry;
import com.milerio.android.support.HexString;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.List;

public class SimulateKeySequence extends KeySequence {

    /**
     * Shared by all instances. Each error message carries a number from 1 to 5 telling which parse
     * check failed.
     */
    private static Logger log2 = LoggerRegistry.getLogger("TEC-IT BluePiano SimulateKeysBT");

    /**
     * Set on every constructor path, so it is never null once construction finishes.
     */
    private ParseResult parseResult;
    /**
     * Holds the input only after a fully successful parse. It stays null on empty input or on any
     * error, and toString then returns that null.
     */
    private String sequence = null;
    /**
     * Raw list of Entry objects in input order; getCommand casts each element back to Entry.
     */
    private ArrayList actions = new ArrayList();

    /**
     * commandTexts is only appended to, never cleared, so the caller owns it and also keeps what
     * earlier calls added. After an error it still holds the texts recorded before the failing
     * command.
     */
    public SimulateKeySequence(String input, List commandTexts) {
        if (input != null && input.length() != 0) {
            if (this.sequence == null || !this.sequence.equals(input)) {
                actions.clear();
                // v keeps the last parsed number. Only the number-taking commands (KEY, K, WAIT,
                // W) read it, and each of them parses a fresh value first.
                Integer v = 0;
                int index;
                // length is the scan position: the index of the first character not yet turned
                // into an entry.
                int length = 0;
                while (length < input.length()) {
                    // With no further ${, the whole tail, including any stray } characters,
                    // becomes one text entry and the loop ends.
                    if ((index = input.indexOf("${", length)) < 0) {
                        actions.add(new TextEntry(this, input.substring(length)));
                        length = input.length();
                    } else {
                        // Text between the previous position and the ${ is emitted only when
                        // non-empty, so adjacent commands produce no empty text entries.
                        if (index > length) {
                            actions.add(new TextEntry(this, input.substring(length, index)));
                        }

                        boolean recordCommand = false;
                        int code;
                        boolean needsNumber = false;
                        // Length of ${; the command name starts at index + 2.
                        byte prefixLength = 2;
                        String sub;
                        // Codes: -1000 key code, -998 now, -997 wait, -995 hex, -994 passed on as text;
                        // any other value is sent as key code directly
                        if (input.startsWith("BACKSPACE", index + prefixLength)) {
                            // Matching is by prefix in this fixed order, so a longer name must be
                            // tested before any name it starts with. That is why BACKSPACE comes
                            // before BACK, F12, F11 and F10 come before F1, and every full name
                            // comes before the single-letter forms further down.
                            code = -994;
                            sub = "BACKSPACE";
                        } else if (input.startsWith("BACK", index + prefixLength)) {
                            code = -994;
                            sub = "BACK";
                        } else if (input.startsWith("CONFIRM", index + prefixLength)) {
                            code = -994;
                            sub = "CONFIRM";
                        } else if (input.startsWith("DOWN", index + prefixLength)) {
                            code = -994;
                            sub = "DOWN";
                        } else if (input.startsWith("ENTER", index + prefixLength)) {
                            code = -994;
                            sub = "ENTER";
                        } else if (input.startsWith("F12", index + prefixLength)) {
                            code = -994;
                            sub = "F12";
                        } else if (input.startsWith("F11", index + prefixLength)) {
                            code = -994;
                            sub = "F11";
                        } else if (input.startsWith("F10", index + prefixLength)) {
                            code = -994;
                            sub = "F10";
                        } else if (input.startsWith("F1", index + prefixLength)) {
                            code = -994;
                            sub = "F1";
                        } else if (input.startsWith("F2", index + prefixLength)) {
                            code = -994;
                            sub = "F2";
                        } else if (input.startsWith("F3", index + prefixLength)) {
                            code = -994;
                            sub = "F3";
                        } else if (input.startsWith("F4", index + prefixLength)) {
                            code = -994;
                            sub = "F4";
                        } else if (input.startsWith("F5", index + prefixLength)) {
                            code = -994;
                            sub = "F5";
                        } else if (input.startsWith("F6", index + prefixLength)) {
                            code = -994;
                            sub = "F6";
                        } else if (input.startsWith("F7", index + prefixLength)) {
                            code = -994;
                            sub = "F7";
                        } else if (input.startsWith("F8", index + prefixLength)) {
                            code = -994;
                            sub = "F8";
                        } else if (input.startsWith("F9", index + prefixLength)) {
                            code = -994;
                            sub = "F9";
                        } else if (input.startsWith("KEY", index + prefixLength)) {
                            // KEY and K take a number and send it as the key code: ${KEY66} gives
                            // a KeyEventEntry for code 66, and ${KEY66} is recorded in
                            // commandTexts.
                            code = -1000;
                            recordCommand = true;
                            needsNumber = true;
                            sub = "KEY";
                        } else if (input.startsWith("INPUT", index + prefixLength)) {
                            code = -994;
                            sub = "INPUT";
                        } else if (input.startsWith("LEFT", index + prefixLength)) {
                            code = -994;
                            sub = "LEFT";
                        } else if (input.startsWith("NOW", index + prefixLength)) {
                            code = -998;
                            sub = "NOW";
                        } else if (input.startsWith("RIGHT", index + prefixLength)) {
                            code = -994;
                            sub = "RIGHT";
                        } else if (input.startsWith("SB", index + prefixLength)) {
                            code = -994;
                            sub = "SB";
                        } else if (input.startsWith("SELECT", index + prefixLength)) {
                            code = -994;
                            sub = "SELECT";
                        } else if (input.startsWith("TAB", index + prefixLength)) {
                            // Sent as a real key code through the default case below, which also
                            // records the command text.
                            code = KeyEvent.KEYCODE_TAB;
                            sub = "TAB";
                        } else if (input.startsWith("UP", index + prefixLength)) {
                            code = -994;
                            sub = "UP";
                        } else if (input.startsWith("USER_DATA", index + prefixLength)) {
                            code = -994;
                            sub = "USER_DATA";
                        } else if (!input.startsWith("WAIT", index + prefixLength)) {
                            if (input.startsWith("HEX", index + prefixLength)) {
                                code = -995;
                                sub = "HEX";
                            } else if (input.startsWith("COPY", index + prefixLength)) {
                                // COPY, PASTE and the volume names use Android key codes and, like
                                // TAB, go through the default case.
                                code = KeyEvent.KEYCODE_COPY;
                                sub = "COPY";
                            } else if (input.startsWith("PASTE", index + prefixLength)) {
                                code = KeyEvent.KEYCODE_PASTE;
                                sub = "PASTE";
                            } else if (input.startsWith("VOLUME_DOWN", index + prefixLength)) {
                                code = KeyEvent.KEYCODE_VOLUME_DOWN;
                                sub = "VOLUME_DOWN";
                            } else if (input.startsWith("VOLUME_MUTE", index + prefixLength)) {
                                code = KeyEvent.KEYCODE_VOLUME_MUTE;
                                sub = "VOLUME_MUTE";
                            } else if (input.startsWith("VOLUME_UP", index + prefixLength)) {
                                code = KeyEvent.KEYCODE_VOLUME_UP;
                                sub = "VOLUME_UP";
                            } else if (input.startsWith("B", index + prefixLength)) {
                                code = -994;
                                sub = "B";
                            } else if (input.startsWith("C", index + prefixLength)) {
                                code = -994;
                                sub = "C";
                            } else if (input.startsWith("D", index + prefixLength)) {
                                code = -994;
                                sub = "D";
                            } else if (input.startsWith("E", index + prefixLength)) {
                                code = -994;
                                sub = "E";
                            } else if (input.startsWith("I", index + prefixLength)) {
                                code = -994;
                                sub = "I";
                            } else if (input.startsWith("K", index + prefixLength)) {
                                code = -1000;
                                recordCommand = true;
                                needsNumber = true;
                                sub = "K";
                            } else if (input.startsWith("L", index + prefixLength)) {
                                code = -994;
                                sub = "L";
                            } else if (input.startsWith("N", index + prefixLength)) {
                                code = -998;
                                sub = "N";
                            } else if (input.startsWith("R", index + prefixLength)) {
                                code = -994;
                                sub = "R";
                            } else if (input.startsWith("S", index + prefixLength)) {
                                code = -994;
                                sub = "S";
                            } else if (input.startsWith("T", index + prefixLength)) {
                                code = KeyEvent.KEYCODE_TAB;
                                sub = "T";
                            } else if (input.startsWith("U", index + prefixLength)) {
                                code = -994;
                                sub = "U";
                            } else if (input.startsWith("W", index + prefixLength)) {
                                code = -997;
                                needsNumber = true;
                                sub = "W";
                            } else if (!input.startsWith("X", index + prefixLength) && !input.startsWith("x", index + prefixLength)) {
                                log2.error("SimulateKey: Invalid parameter(1) " + input.substring(index));
                                parseResult = ParseResult.UNKNOWN_COMMAND;
                                return;
                            } else {
                                code = -995;
                                sub = "X";
                            }
                        } else {
                            code = -997;
                            needsNumber = true;
                            sub = "WAIT";
                        }

                        int j;
                        // Searches for the closing } (character 125) after the name. The first one
                        // found ends the command, so a command cannot contain }.
                        if ((j = input.indexOf(125, index + prefixLength + sub.length())) < 0) {
                            log2.error("SimulateKey: Invalid parameter(2) " + input.substring(index));
                            parseResult = ParseResult.NO_COMMAND_END;
                            return;
                        }

                        // A number-taking command must have only an integer between the name and
                        // the }. For example, in ${WAIT250} the text from index + 6 to j is 250.
                        if (needsNumber) {
                            // Nothing between the name and the brace, as in ${W}.
                            if (prefixLength + index + sub.length() == j) {
                                log2.error("SimulateKey: Invalid parameter(3) " + input.substring(index));
                                parseResult = ParseResult.NOT_A_NUMBER;
                                return;
                            }

                            try {
                                // parseInt accepts a leading sign, so -5 parses and is then
                                // rejected by the range check below. Input such as 3.5, 2x or
                                // digits beyond the int range throws and is reported here.
                                v = Integer.parseInt(input.substring(prefixLength + index + sub.length(), j));
                            } catch (NumberFormatException e) {
                                log2.error("SimulateKey: Invalid parameter(3) " + input.substring(index));
                                parseResult = ParseResult.NOT_A_NUMBER;
                                return;
                            }

                            // Zero and negative values are refused, so every numbered key code and
                            // delay built below is at least 1.
                            if (v <= 0) {
                                log2.error("SimulateKey: Invalid parameter(4) " + input.substring(index));
                                parseResult = ParseResult.INVALID_NUMBER;
                                return;
                            }
                        }

                        // Text between the name and the } is ignored by NOW and by the plain key
                        // codes, so ${NOWX} still gives a NowEntry and ${TABX} a tab key event.
                        switch (code) {
                            case -1000:
                                actions.add(new KeyEventEntry(this, v, 1));
                                break;
                            case -998:
                                actions.add(new NowEntry(this));
                                break;
                            case -997:
                                actions.add(new DelayEntry(this, v));
                                break;
                            case -995:
                                // The hex digits start right after HEX or X: ${X0D0A} passes 0D0A
                                // to HexString. A string that HexString rejects fails with
                                // INVALID_HEX.
                                HexString rep = new HexString(input.substring(index + prefixLength + sub.length(), j));
                                if (!rep.isValid()) {
                                    log2.error("SimulateKey: Invalid parameter(5) " + input.substring(index));
                                    parseResult = ParseResult.INVALID_HEX;
                                    return;
                                }

                                actions.add(new MappingEntry(this, rep));
                                break;
                            case -994:
                                // The whole command, including ${ and }, becomes one TextEntry.
                                // For example, ${ENTER} is stored as those 8 characters rather
                                // than as a key event.
                                actions.add(new TextEntry(this, input.substring(index, j + 1)));
                                break;
                            default:
                                // Reached for TAB, T, COPY, PASTE and the volume names, whose code
                                // is an Android key code.
                                actions.add(new KeyEventEntry(this, code, 1));
                                recordCommand = true;
                        }

                        if (recordCommand) {
                            // Records from the "${" of the command to the brace, leaving out any
                            // text that came before the command.
                            commandTexts.add(input.substring(index, j + 1));
                        }

                        // Scanning resumes after the }, so any text that follows the command
                        // starts the next entry.
                        length = j + 1;
                    }
                }

                // VALID_KEY is set only after every command has parsed. Any earlier return leaves
                // the entries added so far in actions.
                this.sequence = input;
                parseResult = ParseResult.VALID_KEY;
            } else {
                // Same input as already parsed
                parseResult = ParseResult.INPUT_EQUALS_PREVIOUS;
            }
        } else {
            // Empty or null input resets the list, so getCommandCount returns 0.
            actions.clear();
            this.sequence = null;
            parseResult = ParseResult.INPUT_NULL_OR_EMPTY;
        }
    }

    @Override
    public ParseResult getResult() {
        return parseResult;
    }

    @Override
    public int getCommandCount() {
        // Counts text runs and commands alike: abc${TAB}def gives 3.
        return actions.size();
    }

    @Override
    public String toString() {
        return this.sequence;
    }

    @Override
    public Entry getCommand(int index) {
        // Entries follow input order. An index outside 0 to getCommandCount() - 1 makes the list
        // throw IndexOutOfBoundsException.
        Entry ce = (Entry) actions.get(index);
        return ce;
    }
}
