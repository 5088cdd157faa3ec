/*
 * Runs the example's main method with System.out captured in a buffer, then checks that the
 * printed text reports an opened form and contains the developer label.
 */
package kd.hdtc.hrdt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdt.example.OpenForm;

/** The start: the README's example opens a form of this product and prints what it shows. */
class StartTest extends HostTest {

    @Test
    void exampleOpensTheWorkbenchAndPrintsIt() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // UTF-8 on both the stream and toString keeps the Chinese label intact. The finally block
        // restores the real System.out even if main throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            OpenForm.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("opened: true"), text);
        assertTrue(text.contains("【开发者】"), text);
    }
}
