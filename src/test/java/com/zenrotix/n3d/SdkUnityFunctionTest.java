package com.zenrotix.n3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SdkUnityFunctionTest {

    @Test
    public void textsForUnityAreJoinedAsCoded() {
        assertEquals("a\u0001b\u0001c", SdkUnityFunction.GenerateString("a", "b", "c"));
        assertEquals("solo", SdkUnityFunction.GenerateString("solo"));
        assertEquals("{\"k1\":\"v1\",\"k2\":\"v2\"}", SdkUnityFunction.GenerateJson("k1", "v1", "k2", "v2"));
        assertEquals("{\"k1\":\"v1\",\"k2\":\"v2\"}",
                SdkUnityFunction.EncodeJson(new ArrayList<String[]>(Arrays.asList(new String[]{"k1", "v1"}, new String[]{"k2", "v2"}))));
        assertEquals("{}", SdkUnityFunction.EncodeJson(new ArrayList<String[]>()));
    }

    @Test
    public void jsonForUnityKeepsQuotesBackslashesAndNewlines() throws Exception {
        String odd = "say \"hi\" \\ \n";
        assertEquals(odd, new JSONObject(SdkUnityFunction.GenerateJson("k", odd)).getString("k"));
        assertEquals(odd, new JSONObject(SdkUnityFunction.EncodeJson(
                new ArrayList<String[]>(Collections.singletonList(new String[]{odd, odd})))).getString(odd));
    }

    @Test
    public void md5DigestsAreLowercaseHexAndNullForNothing() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getBytesMD5String(abc));
        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), abc);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getFileMD5String(file));

        assertNull(MD5Util.getBytesMD5String(new byte[0]));
        assertNull(MD5Util.getBytesMD5String(null));
        Files.write(file.toPath(), new byte[0]);
        assertNull(MD5Util.getFileMD5String(file));
        assertTrue(file.delete());
        assertNull(MD5Util.getFileMD5String(file));
    }
}
