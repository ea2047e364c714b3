package app.core.prefs;

import static org.junit.Assert.assertEquals;

import com.melsaro.app3arabilib.core.AppCore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceTest {

    @Test
    public void aSavedValueSurvivesANewInstanceAndAnUnsavedOneDoesNot() {
        AppCore.setApplication(RuntimeEnvironment.getApplication());
        IntPref hints = new IntPref("hints", 3);
        hints.set(7);
        hints.save();
        PersistedBoolean sound = new PersistedBoolean("sound", true);
        sound.set(false);

        assertEquals(7, (int) new IntPref("hints", 3).get());
        assertEquals(true, new PersistedBoolean("sound", true).get());
    }
}
