/*
 * Checks that StartParameter takes its program folder, tile cache and build time from the class
 * folder it was loaded from, so these tests need the compiled classes in a folder rather than in a
 * jar.
 */
package control;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Date;

import org.junit.Test;

/**
 * Runs with the classes in target/classes.
 */
public class StartParameterTest
{

    private static File classes() throws Exception
    {
        // The code source location of StartParameter as a File, that is, the folder its class file
        // was loaded from.
        return new File(StartParameter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    @Test
    public void locationsFollowTheClassFolder() throws Exception
    {
        File target = classes().getParentFile();
        assertEquals("classes", classes().getName());
        assertEquals(target.getAbsolutePath(), StartParameter.getProgrammLocation());

        // the class loading made target/tiles, which is the first "tiles" above the code
        assertEquals(new File(target, "tiles").getAbsolutePath(), StartParameter.TILE_CACHE);
        assertEquals(StartParameter.TILE_CACHE, StartParameter.getTilesLocation());
    }

    @Test
    public void classBuildTimeIsTheClassFileTime() throws Exception
    {
        File classFile = new File(classes(), "control/StartParameter.class");
        // lastModified gives milliseconds, so the build time must match the class file's time to
        // the millisecond.
        assertEquals(new Date(classFile.lastModified()), StartParameter.getClassBuildTime());
    }
}
