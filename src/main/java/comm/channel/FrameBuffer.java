/*
 * Accumulates bytes into fixed-capacity frames and hands each one to the Channel's listener. A
 * frame ends when the decoded delimiter has just been matched, when the buffer fills, or when
 * flush is called; each delivery resets the fill count and match state to zero. The constructor
 * turns backslash escapes in the delimiter into characters once, and write matches it byte by
 * byte, with fallbackMatch keeping overlapping partial matches. Delivery holds the Channel's lock
 * and drops the bytes if no listener is set.
 */
package comm.channel;

import io.info.StringFormatter;

@SuppressWarnings("ALL")
class FrameBuffer {

    final Channel owner;

    private byte[] buffer;
    private int count;
    private int capacity;
    private byte[] delimiter;
    private boolean includeDelimiter;
    private int matchIndex;

    /**
     * Creates a new FrameBuffer.
     */
    public FrameBuffer (Channel owner, int bufferSize, String delimiter, boolean includeDelimiter) {

        this.owner = owner;
        // Zero or above is used as the capacity; -1 or less means 1 << 20, that is 1048576 bytes.
        if (bufferSize <= -1) {
            bufferSize = (1 << 20);
        }
        this.buffer = new byte[bufferSize];
        this.count = 0;
        this.capacity = bufferSize;

        // translate all escape sequences to real characters
        String decoded = "";
        // A null delimiter leaves decoded empty, so write never matches and frames end only on a
        // full buffer or flush.
        if (delimiter != null) {

            StringBuilder tmpStr = new StringBuilder(delimiter.length());

            for (int ix=0; ix < delimiter.length(); ix=ix+1) {

                char curChr = delimiter.charAt(ix);
                char nxtChr;
                if (curChr == '\\') {

                    // A backslash at the very end is read as an escaped backslash and yields one
                    // backslash.
                    if (ix == delimiter.length() - 1) {
                        nxtChr = '\\';
                    } else {
                        nxtChr = delimiter.charAt(ix + 1);
                    }

                    // For example \015 reads three digits and gives char 13, a carriage return; a
                    // fourth digit is left as a plain character.
                    if (nxtChr >= '0' && nxtChr <= '7') {
                        // octal encoding, 1 - 3 digits
                        String code = "" + nxtChr;
                        ix = ix + 1;
                        if (ix < delimiter.length() - 1 &&
                                delimiter.charAt(ix + 1) >= '0' &&
                                delimiter.charAt(ix + 1) <= '7') {
                            code = StringFormatter.builder(code).append(delimiter.charAt(ix + 1)).toString();
                            ix = ix + 1;
                            if (ix < delimiter.length() - 1 &&
                                    delimiter.charAt(ix + 1) >= '0' &&
                                    delimiter.charAt(ix + 1) <= '7') {
                                code = StringFormatter.builder(code).append(delimiter.charAt(ix + 1)).toString();
                                ix = ix + 1;
                            }
                        }
                        tmpStr.append((char)Integer.parseInt(code, 8));
                        continue;
                    }
                    // ix now points at the escape letter; a backslash-u escape needs four more
                    // characters, so a six-character delimiter passes at ix 1 and leaves ix at 5.
                    // Non-hex digits make parseInt throw NumberFormatException.
                    ix = ix + 1;

                    // unicode encoding with exactly 4 hexadecimal digits
                    if (nxtChr == 'u' && ix < delimiter.length() - 4) {

                        String code = "";
                        code = StringFormatter.builder(code).append(delimiter.charAt(ix + 1)).toString();
                        code = StringFormatter.builder(code).append(delimiter.charAt(ix + 2)).toString();
                        code = StringFormatter.builder(code).append(delimiter.charAt(ix + 3)).toString();
                        code = StringFormatter.builder(code).append(delimiter.charAt(ix + 4)).toString();
                        ix = ix + 4;
                        tmpStr.append(Character.toChars(Integer.parseInt(code, 16)));
                        continue;

                    }

                    // hexadecimal encoding with exactly 2 digits
                    if (nxtChr == 'x' && ix < delimiter.length() - 2) {
                        // As in \x0d, giving 13; with fewer than two characters left the switch
                        // below keeps a literal x.
                        String code = "";
                        code = StringFormatter.builder(code).append(delimiter.charAt(ix + 1)).toString();
                        code = StringFormatter.builder(code).append(delimiter.charAt(ix + 2)).toString();
                        ix = ix + 2;
                        tmpStr.append(Character.toChars(Integer.parseInt(code, 16)));
                        continue;
                    }

                    // simple character escapes
                    switch (nxtChr) {
                        case 'b':
                            curChr = 0x08;
                            break;
                        case 'f':
                            curChr = 0x0c;
                            break;
                        case 'n':
                            curChr = 0x0a;
                            break;
                        case 'r':
                            curChr = 0x0d;
                            break;
                        case 't':
                            curChr = 0x09;
                            break;
                        case 'u':
                            curChr = 'u';
                            break;
                        case 'x':
                            curChr = 'x';
                            break;
                        case '\\':
                            curChr = '\\';
                            break;
                        case '\'':
                            curChr = '\'';
                            break;
                        case '"':
                            curChr = '"';
                            break;
                        default:
                            // unknown escape: keep the backslash, drop the following character
                    }
                } // end if ( curChr == '\\' )
                tmpStr.append(curChr);
            } // end for
            decoded = tmpStr.toString();
        } // end if (delimiter != null)

        // getBytes() uses the platform default charset, so a decoded char above 127 may become
        // more than one delimiter byte.
        this.delimiter = decoded.getBytes();
        this.includeDelimiter = includeDelimiter;
        this.matchIndex = 0;

    }

    public void write (byte[] newData) throws InterruptedException {

        for (int ix = 0; ix < newData.length; ix++) {
            boolean frameComplete = false;
            // match delimiter
            if (this.delimiter.length > 0) {
                // matchIndex counts the delimiter bytes matched so far; it never exceeds count,
                // because every examined byte is appended right after.
                if (newData[ix] == this.delimiter[this.matchIndex]) {
                    this.matchIndex++;
                    if (this.matchIndex==this.delimiter.length) {
                        frameComplete = true;
                    }
                } else {
                    // A mismatching byte falls back to the longest partial delimiter match that
                    // still ends at this byte.
                    this.matchIndex = fallbackMatch(this.matchIndex, newData[ix]);
                }
            }
            this.buffer[this.count++] = newData[ix];

            // Checking right after the append keeps count at or below capacity. A full buffer is
            // delivered whole, including any partial delimiter at its end, and the match restarts,
            // so a delimiter straddling that cut is not recognized as one.
            if (frameComplete || this.count == this.capacity) {

                synchronized (owner.lock) {

                    if (owner.listener != null) {

                        // With delimiter \r\n and frame OK\r\n, count is 4 and frameSize 2; the
                        // array passed is the frame buffer itself, which the next bytes overwrite.
                        int frameSize = this.count;

                        if (frameComplete && (! this.includeDelimiter)) {
                            // remove delimiter from end of buffer
                            frameSize = this.count - this.delimiter.length;
                            // TODO: how to discard part of buffer??
                        }
                        ((StdIoDevice)owner.listener).deliverBytes(this.buffer, 0, frameSize);

                    }
                }
                this.count = 0;
                this.matchIndex = 0;
            }
        }
    }

    /**
     * Tries lengths k from matched down, requiring the last k-1 matched bytes to equal
     * delimiter[0..k-2] and b to equal delimiter[k-1]. With delimiter aab and input aaab, the
     * third a fails against b at matched 2, k 2 passes, and the final b completes the match.
     */
    private int fallbackMatch(int matched, byte b) {
        for (int k = matched; k > 0; k--) {
            boolean ok = (b == this.delimiter[k - 1]);
            for (int j = 0; ok && j < k - 1; j++) {
                ok = (this.delimiter[matched - k + 1 + j] == this.delimiter[j]);
            }
            if (ok) {
                return k;
            }
        }
        return 0;
    }

    /**
     * Delivers whatever partial frame is held, without delimiter stripping, and does nothing when
     * count is 0.
     */
    public void flush() throws InterruptedException {
        if (this.count > 0) {
            synchronized (owner.lock) {
                if (owner.listener != null) {
                    // deliver just the first count bytes of the buffer
                    ((StdIoDevice)owner.listener).deliverBytes(this.buffer, 0, this.count);
                }
            }
            this.count = 0;
            this.matchIndex = 0;
        }
    }

}
