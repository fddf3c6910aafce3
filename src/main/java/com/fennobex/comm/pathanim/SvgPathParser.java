/*
 * Tokenises the string with a cursor kept in fields, so one instance parses one string at a time.
 * parsePath reads a command letter or, when a number follows without one, repeats the last
 * command. number() and skipSeparators() advance the cursor over values and over the spaces and
 * commas between them. The current point and subpath start are tracked, so relative commands add
 * to the current point and Z returns to the subpath start.
 */
package com.fennobex.comm.pathanim;

import android.graphics.Path;

import java.text.ParseException;

/**
 * Reads the path data of an SVG "d" attribute (M, L, H, V, C, Z, upper case absolute, lower case
 * relative) into a Path.
 */
public class SvgPathParser {

    private String mText;
    private int mPos;

    public Path parsePath(String s) throws ParseException {
        mText = s;
        mPos = 0;
        Path path = new Path();
        float x = 0, y = 0, startX = 0, startY = 0;
        // 0 means no command yet, or that a Z has just closed the path; a number in that state
        // throws ParseException.
        char command = 0;
        skipSeparators();
        while (mPos < mText.length()) {
            char c = mText.charAt(mPos);
            if (Character.isLetter(c)) {
                command = c;
                mPos++;
            } else if (command == 0) {
                throw new ParseException("Path data must start with a command", mPos);
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }
            boolean rel = Character.isLowerCase(command);
            // All points of a relative command, including both control points of c, are offset
            // from the current point as it was before that command.
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = ox + number();
                    y = oy + number();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                    x = ox + number();
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + number();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'C':
                    float x1 = ox + number(), y1 = oy + number();
                    float x2 = ox + number(), y2 = oy + number();
                    x = ox + number();
                    y = oy + number();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    break;
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    command = 0;
                    break;
                default:
                    // Letters not handled here, such as A, Q or S, throw with the offset of the
                    // letter.
                    throw new ParseException("Unknown path command " + command, mPos - 1);
            }
            skipSeparators();
        }
        return path;
    }

    private void skipSeparators() {
        while (mPos < mText.length() && (Character.isWhitespace(mText.charAt(mPos)) || mText.charAt(mPos) == ',')) {
            mPos++;
        }
    }

    private float number() throws ParseException {
        skipSeparators();
        int start = mPos;
        if (mPos < mText.length() && (mText.charAt(mPos) == '-' || mText.charAt(mPos) == '+')) {
            mPos++;
        }
        while (mPos < mText.length()) {
            char c = mText.charAt(mPos);
            // A sign counts only right after e or E, so "1-2" reads as 1 and then -2, while "1e-2"
            // stays one number.
            boolean exponentSign = (c == '-' || c == '+') && (mText.charAt(mPos - 1) == 'e' || mText.charAt(mPos - 1) == 'E');
            if (!Character.isDigit(c) && c != '.' && c != 'e' && c != 'E' && !exponentSign) {
                break;
            }
            mPos++;
        }
        try {
            return Float.parseFloat(mText.substring(start, mPos));
        } catch (NumberFormatException e) {
            // An empty or malformed token, as when "L 5" lacks its y, ends the parse with the
            // token's start offset.
            throw new ParseException("Number expected", start);
        }
    }
}
