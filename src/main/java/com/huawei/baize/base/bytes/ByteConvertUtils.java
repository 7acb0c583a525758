package com.huawei.baize.base.bytes;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Conversion between char[] and byte[] without a String copy, so secrets can be wiped by the caller.
 * Malformed or unmappable input is reported, never replaced.
 */
public final class ByteConvertUtils {
    private ByteConvertUtils() {
    }

    /**
     * Encodes chars in the named charset.
     *
     * @param chars the chars
     * @param charsetName the charset name
     * @return the bytes
     * @throws CharacterCodingException if a char cannot be encoded
     */
    public static byte[] charArrayToByteArray(char[] chars, String charsetName) throws CharacterCodingException {
        ByteBuffer buffer = Charset.forName(charsetName).newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(chars));
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    /**
     * Decodes bytes in the named charset.
     *
     * @param bytes the bytes
     * @param charsetName the charset name
     * @return the chars
     * @throws CharacterCodingException if the bytes are not valid in the charset
     */
    public static char[] byteArrayToCharArray(byte[] bytes, String charsetName) throws CharacterCodingException {
        CharBuffer buffer = Charset.forName(charsetName).newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes));
        char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), '\0');
        return chars;
    }
}
