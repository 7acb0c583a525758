/*
 * Checks the security helpers: AES encryption in several modes and encodings, output encoders and
 * decoders for HTML, JavaScript, XML, URLs, LDAP, SQL and shell, PBKDF2 hashing, and MD5 digests.
 * Each test calls the helpers directly and compares results with fixed expected strings or with a
 * round trip back to the input. The MD5 test builds its files in a JUnit temporary folder.
 */
package com.huawei.baize.security.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.security.base.aes.AesCipher;
import com.huawei.baize.security.base.aes.AesMode;
import com.huawei.baize.security.base.encoding.CmdEncode;
import com.huawei.baize.security.base.encoding.Decode;
import com.huawei.baize.security.base.encoding.Encode;
import com.huawei.baize.security.base.encoding.LdapEncode;
import com.huawei.baize.security.base.encoding.SQLEncode;
import com.huawei.baize.security.base.hash.HashEncrptUtils;
import com.huawei.baize.security.base.md5.Md5;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.owasp.esapi.codecs.MySQLCodec;
import org.owasp.esapi.codecs.UnixCodec;
import org.owasp.esapi.errors.EncodingException;

class SecurityBaseTest {
    /**
     * Expected digest shared by the text, byte, file and pieces checks, all of which hash the
     * three characters "abc".
     */
    private static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";

    /** AES round trips in CBC and ECB, hex and Base64, byte[] and char[] keys. */
    @Test
    void aesRoundTrips() throws Exception {
        // A 16-character key, the same text as the byte key below.
        char[] key = "0123456789abcdef".toCharArray();
        // CBC mode with a fixed 16-character IV, so encryption and decryption use the same IV.
        AesCipher cbc = new AesCipher(AesMode.cbcPKCS5Padding("fedcba9876543210"));
        // Non-ASCII text checks that the characters survive the char-to-byte conversion both ways.
        String hex = cbc.encryptToHexStr("secret 密码".toCharArray(), key);
        assertArrayEquals("secret 密码".toCharArray(), cbc.decryptHexStr(hex, key));

        byte[] byteKey = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        AesCipher ecb = new AesCipher(AesMode.ecbPKCS5Padding());
        String b64 = ecb.encryptToBase64Str("plain".getBytes(StandardCharsets.UTF_8), byteKey);
        assertArrayEquals("plain".getBytes(StandardCharsets.UTF_8), ecb.decryptBase64Str(b64, byteKey));
        // Mixes the two forms: a char[] plaintext encrypted to Base64 comes back as the same
        // char[].
        assertArrayEquals("plain".toCharArray(), ecb.decryptBase64Str(ecb.encryptToBase64Str("plain".toCharArray(), key), key));
    }

    /** The hex form is the cipher text itself: FIPS-197 AES-128 known answer. */
    @Test
    void aesHexMatchesKnownAnswer() throws Exception {
        HexFormat hf = HexFormat.of();
        // With no padding, the input must be exactly one 16-byte block.
        AesCipher ecb = new AesCipher(AesMode.ecbNoPadding());
        String hex = ecb.encryptToHexStr(hf.parseHex("00112233445566778899aabbccddeeff"),
                hf.parseHex("000102030405060708090a0b0c0d0e0f"));
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex);
    }

    /** A char[] that is not valid UTF-16 cannot be encoded: the char[] forms refuse it. */
    @Test
    void aesRefusesUnencodableChars() throws Exception {
        AesCipher ecb = new AesCipher(AesMode.ecbPKCS5Padding());
        assertThrows(GeneralSecurityException.class,
                () -> ecb.encryptToHexStr(new char[] {'a', '\uD800'}, "0123456789abcdef".toCharArray()));
    }

    /** Output encoders and decoders. */
    @Test
    void encodersAndDecoders() throws Exception {
        // forHTMLText escapes the slash as well as angle brackets and ampersands.
        assertEquals("&lt;b&gt;x &amp; y&lt;&#x2f;b&gt;", Encode.forHTMLText("<b>x & y</b>"));
        assertEquals("a&#x20;b", Encode.forHTMLAttr("a b"));
        assertEquals("\\x27x\\x27", Encode.forJavaScript("'x'"));
        assertEquals("a&#x3c;b", Encode.forXMLText("a<b"));
        // forURL writes a space as '+', while forURIComponent below uses %20 and leaves ' ( ! ) ~
        // unescaped but not the slash.
        assertEquals("a+b%26c", Encode.forURL("a b&c"));
        assertEquals("a%20b'(!)~%2F", Encode.forURIComponent("a b'(!)~/"));
        assertEquals("<b>", Decode.forHTMLText("&lt;b&gt;"));
        assertEquals("a b/", Decode.forURIComponent("a%20b%2F"));
        // An invalid percent escape makes the URL decoder throw.
        assertThrows(EncodingException.class, () -> Decode.forURL("a%zz"));
        // Query filter encoding turns *, ( ) and \ into a backslash and two hex digits.
        assertEquals("a\\2a\\28b\\29\\5c", LdapEncode.forLDAPQuery("a*(b)\\"));
        // The false flag leaves '*' unescaped so it can act as a wildcard.
        assertEquals("a*", LdapEncode.forLDAPQuery("a*", false));
        // DN encoding escapes a leading '#', the comma and a trailing space.
        assertEquals("\\#a\\,b\\ ", LdapEncode.forDN("#a,b "));
        // ANSI mode doubles the single quote, and the Unix codec backslash-escapes ';'.
        assertEquals("it''s", SQLEncode.forSQL(new MySQLCodec(MySQLCodec.Mode.ANSI), "it's"));
        assertEquals("a\\;b", CmdEncode.forCMD(new UnixCodec(), "a;b"));
    }

    /** PBKDF2 hash and validate. */
    @Test
    void pbkdf2HashAndValidate() throws Exception {
        byte[] salt = "salt".getBytes(StandardCharsets.UTF_8);
        String hash = HashEncrptUtils.getEncryptedPassword("pw".toCharArray(), salt);
        // The default output is 64 hex characters, that is 256 bits.
        assertEquals(64, hash.length());
        assertTrue(HashEncrptUtils.validate("pw".toCharArray(), hash, salt));
        // Changing one character of the password fails validation with the same hash and salt.
        assertFalse(HashEncrptUtils.validate("px".toCharArray(), hash, salt));
        // RFC 7914 section 11 PBKDF2-HMAC-SHA256 vector
        assertEquals("55ac046e56e3089fec1691c22544b605f94185216dde0465e68b9d57c20dacbc"
                + "49ca9cccf179b645991664b39d77ef317c71b845b1e30bd509112041d3a19783",
                HashEncrptUtils.getEncryptedPassword("passwd".toCharArray(), salt, 1, 512));
    }

    /** MD5 of text, bytes, a file and a folder of pieces. */
    @Test
    void md5OfTextBytesFileAndPieces(@TempDir Path dir) throws Exception {
        assertEquals(MD5_ABC, Md5.md5HexStr("abc"));
        assertEquals(MD5_ABC, Md5.md5HexStr("abc".getBytes(StandardCharsets.UTF_8)));
        // Files.writeString returns the path it wrote, so the file can be hashed directly.
        Path file = Files.writeString(dir.resolve("whole"), "abc");
        assertEquals(MD5_ABC, Md5.md5HexStr(file));

        Path pieces = Files.createDirectory(dir.resolve("pieces"));
        // part-2 is written before part-1. The expected digest of "ab" followed by "c" shows the
        // pieces are joined by name, not by creation order.
        Files.writeString(pieces.resolve("part-2"), "c");
        Files.writeString(pieces.resolve("part-1"), "ab");
        // "other" lacks the prefix, so its "zzz" is left out of the digest.
        Files.writeString(pieces.resolve("other"), "zzz");
        assertEquals(MD5_ABC, Md5.md5HexStr(pieces, "part-"));
        // A prefix that matches no file gives an empty string rather than a digest.
        assertEquals("", Md5.md5HexStr(pieces, "none-"));
    }
}
