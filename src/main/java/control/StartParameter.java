/*
 * Works out file locations from wherever the StartParameter class was loaded, and reads a build
 * time from its class file or archive. TILE_CACHE is computed once, when the class is initialized,
 * by getTilesLocation. That method looks for a "tiles" folder in ancestor directories, then falls
 * back to a "netbeans" folder, and finally to a folder beside getProgrammLocation. It runs before
 * any caller can set verbose, so its verbose message does not appear during initialization.
 */
package control;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class StartParameter
{

    public static boolean verbose = false;
    /**
     * Zielort / Ablageort der Daten des Clients.
     */
    public static String TILE_CACHE = getTilesLocation();
    public static boolean DEBUG = false;

    /**
     * Liefert den Ort, an dem das Projekt liegt. Hier soll, wenn vorhanden,
     * "/tiles" gepüft werden und erzeugt werden.
     *
     * @return Pfad des tiles-Verzeichnisses
     */
    public static String getTilesLocation()
    {
        // URL paths encode spaces as %20, and only that escape is decoded here.
        String pl = StartParameter.class.getProtectionDomain().getCodeSource()
        .getLocation().getPath().replaceAll("%20", " ");
        File f = new File(pl);
        File parent = f.getParentFile();
        // Any exception in the search is ignored, and the method moves on to the fallbacks below.
        try
        {
            // Checks at most ten levels upward, starting beside the code location; for
            // /opt/app/lib/x.jar it tries /opt/app/lib/tiles, then /opt/app/tiles, and so on.
            for (int i = 0; i < 10; i++)
            {
                if (parent == null || !parent.isDirectory())
                {
                    System.out.println("parent: " + parent + " directory?" + parent.isDirectory() + "  firle?" + parent.isFile() + "  is hidden?" + parent.isHidden() + " isabsolute?" + parent.isAbsolute() + " exists?" + parent.exists());
                    break;
                }
                File test = new File(parent, "tiles");
                if (test.exists() && test.isDirectory())
                {
                    // Prefers the decoded path if it exists on disk, and otherwise returns the raw
                    // absolute path.
                    String path = test.getAbsolutePath().replaceAll("%20", " ");
                    File testspace = new File(path);
                    if (testspace.exists())
                    {
                        return path;
                    }
                    return test.getAbsolutePath();
                }
                parent = parent.getParentFile();
            }
        }
        catch (Exception e)
        {
        }
        // Cuts the path after the first folder whose name contains "netbeans", ignoring case;
        // /home/u/NetBeansProjects/app/build/classes gives /home/u/NetBeansProjects/tiles.
        if (f.getAbsolutePath().toLowerCase().contains("netbeans"))
        {
            int pos = f.getAbsolutePath().toLowerCase()
            .indexOf("netbeans");
            int endpos = f.getAbsolutePath().indexOf(File.separator, pos + 1);
            String filePath = f.getAbsolutePath().substring(0, endpos + 1);
            if (verbose)
            {
                System.out.println("Location of tiles is " + filePath + "tiles");
            }
            return filePath + "tiles";
        }

        // mkdir creates only the last level, and the path is returned whether or not it succeeded.
        String path = getProgrammLocation() + File.separator + "tiles";

        File newFile = new File(path);
        newFile.mkdir();
        return path;

    }

    public static String getProgrammLocation()
    {
        String path = null;
        File f = new File(StartParameter.class.getProtectionDomain()
        .getCodeSource().getLocation().getFile());
        // Strips classes, dist, build and a .jar name, each at most once and in this order.
        // /p/app/build/classes gives /p/app, but /p/app/dist/app.jar gives /p/app/dist, because
        // dist is tested before the jar is removed.
        if (f.getName().equals("classes"))
        {
            f = f.getParentFile();
        }
        if (f.getName().equals("dist"))
        {
            f = f.getParentFile();
        }
        if (f.getName().equals("build"))
        {
            f = f.getParentFile();
        }
        if (f.getName().endsWith(".jar"))
        {
            f = f.getParentFile();
        }
        path = f.getAbsolutePath();
        path = path.replaceAll("%20", " ");
        if (StartParameter.verbose)
        {
            System.out.println("location of RGIS is '" + path + "'.");
        }
        return path;
    }

    /**
     * Liefert den Zeitpunkt der letzten Änderung der Klassendatei bzw. des
     * Archivs, in dem sie liegt.
     *
     * @return Zeitpunkt oder null, falls nicht ermittelbar
     */
    public static Date getClassBuildTime()
    {
        Date d = null;
        Class<?> currentClass = StartParameter.class;
        String ressourceString = currentClass.getSimpleName() + ".class";
        URL resource = currentClass.getResource(ressourceString);
        // Returns null when the resource is missing, its protocol is not handled, or a file or zip
        // lookup throws.
        if (resource != null)
        {
            if (resource.getProtocol().equals("file"))
            {
                try
                {
                    d = new Date(new File(resource.toURI()).lastModified());
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
            else if (resource.getProtocol().equals("jar"))
            {
                String path = resource.getPath();
                // A jar URL path looks like file:/dir/x.jar!/control/StartParameter.class, so
                // index 5 skips "file:" and the cut at "!" leaves the archive path.
                d = new Date(new File(path.substring(5, path
                .indexOf("!"))).lastModified());
            }
            else if (resource.getProtocol().equals("zip"))
            {
                String path = resource.getPath();
                File jarFileOnDisk = new File(path.substring(0, path
                .indexOf("!")));
                try
                {
                    // try-with-resources schliesst den jf-Reader am Ende des
                    // Blocks
                    try (JarFile jf = new JarFile(jarFileOnDisk))
                    {
                        // The entry name starts two characters after "!", skipping "!/".
                        ZipEntry ze = jf.getEntry(path.substring(path
                        .indexOf("!") + 2));
                        d = new Date(ze.getTime());
                    }
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
            }
        }

        return d;
    }
}
