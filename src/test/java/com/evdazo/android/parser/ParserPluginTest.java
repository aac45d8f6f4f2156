package com.evdazo.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdazo.android.commonsplugin.PluginsProjectRunner;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** SPS run from project files through the engine stand-in, as the engine calls ParserPlugin. */
@RunWith(RobolectricTestRunner.class)
public class ParserPluginTest {

    private Context context;

    @Before
    public void registerPlugins() {
        context = PluginsProjectRunner.registerPlugins();
    }

    @After
    public void endProcess() {
        PluginsProjectRunner.endProcess();
    }

    private static void assertError(String expectedStart, int line) {
        List<String> errors = NativeEngine.errors();
        assertEquals(errors.toString(), 1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("line " + line + ": ERROR 1 " + expectedStart));
    }

    @Test
    public void jsonValuesAreReadAtTheirPaths() throws Exception {
        assertTrue(PluginsProjectRunner.run(
                "SPS|J|LoadJson|S|{\"store\":{\"book\":[{\"title\":\"A\",\"price\":8},{\"title\":\"B\",\"price\":12.5}]},\"open\":true}",
                "SPS|J|Get|store.book[1].title|@TITLE|$.store.book[0].price|@PRICE|open|@OPEN",
                "SPS|J|Close"));
        assertEquals("B", NativeEngine.variable("TITLE"));
        assertEquals("8", NativeEngine.variable("PRICE"));
        assertEquals("true", NativeEngine.variable("OPEN"));
        assertTrue(NativeEngine.errors().isEmpty());
    }

    @Test
    public void jsonSetCreatesMissingParentsAndArrays() throws Exception {
        assertTrue(PluginsProjectRunner.run(
                "SPS|N|NewJson",
                "SPS|N|Set|order.lines[1].qty|3|N|order.id|A-1",
                "SPS|N|Add|order.tags|urgent",
                "SPS|N|Set|order.id|A-2",
                "SPS|N|Save|V|@OUT"));
        assertEquals("{\"order\":{\"lines\":[null,{\"qty\":3}],\"id\":\"A-2\",\"tags\":[\"urgent\"]}}", NativeEngine.variable("OUT"));
        assertTrue(NativeEngine.errors().isEmpty());
    }

    @Test
    public void xmlFileValuesAreReadAndSet() throws Exception {
        File xml = new File(context.getFilesDir(), "order.xml");
        Files.write(xml.toPath(), "<order id=\"7\"><line qty=\"2\">pen</line><line qty=\"5\">ink</line></order>".getBytes(StandardCharsets.UTF_8));
        assertTrue(PluginsProjectRunner.run(
                "SPS|X|LoadXml|F|" + xml.getPath(),
                "SPS|X|Get|/order/@id|@ID|/order/line[2]|@ITEM|/order/line[2]/@qty|@QTY",
                "SPS|X|Set|/order/line[1]|pencil",
                "SPS|X|Save|V|@OUT"));
        assertEquals("7", NativeEngine.variable("ID"));
        assertEquals("ink", NativeEngine.variable("ITEM"));
        assertEquals("5", NativeEngine.variable("QTY"));
        assertTrue(NativeEngine.variable("OUT"), NativeEngine.variable("OUT").contains("<line qty=\"2\">pencil</line>"));
        assertTrue(NativeEngine.errors().isEmpty());
    }

    @Test
    public void malformedDocumentsAreErrors() throws Exception {
        PluginsProjectRunner.run("SPS|J|LoadJson|S|{\"a\": [1,");
        assertError("Cannot parse JSON content '{\"a\": [1,...'", 1);

        NativeEngine.resetRun();
        PluginsProjectRunner.run("SPS|X|LoadXml|S|<order><line></order>");
        assertError("Cannot parse XML content '<order><line></order>...'", 1);

        NativeEngine.resetRun();
        PluginsProjectRunner.run("SPS|J|LoadJson|S|");
        assertError("SPS Input is empty. Abort parsing.", 1);
    }

    @Test
    public void missingPathsEmptyTheVariableAndAreErrors() throws Exception {
        PluginsProjectRunner.run("SPS|J|LoadJson|S|{\"a\":{\"b\":[1,2]}}",
                "@V=old",
                "SPS|J|Get|a.q.r|@V");
        assertNull(NativeEngine.variable("V"));
        assertError("Path 'q' not found", 3);

        NativeEngine.resetRun();
        PluginsProjectRunner.run("SPS|X|LoadXml|S|<a><b>1</b></a>",
                "@V=old",
                "SPS|X|Get|/a/c|@V");
        assertNull(NativeEngine.variable("V"));
        assertEquals(Arrays.asList("line 3: ERROR 1 "), NativeEngine.errors());

        NativeEngine.resetRun();
        PluginsProjectRunner.run("SPS|UNKNOWN|Get|a|@V");
        assertError("Cannot find SPS parser with alias 'UNKNOWN'", 1);
    }
}
