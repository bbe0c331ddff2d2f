/*
 * Starts the Start activity under Robolectric and checks that its alert shows the text of the
 * server's test page.
 */
package systems.welrinex.async.out;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import systems.welrinex.async.AppTest;

public class StartTest extends AppTest {

    @Test
    public void showsTheTestPageInAnAlert() {
        Robolectric.buildActivity(Start.class).setup();
        assertEquals("Servidor de pruebas de async: conexión segura correcta.", dialogMessage());
    }
}
