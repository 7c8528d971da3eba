/*
 * Adds or removes a batch file named s12sync.bat in the current user's Windows Startup folder
 * under APPDATA. The installed script switches to the drive and parent directory of the working
 * directory and runs start-up.bat there. Both methods return null on success and an error text
 * otherwise.
 */
package com.zendatix.sync.settings;

import java.io.File;
import java.io.FileWriter;

public final class StartupManager {

    /**
     * Returns null on success or an error text for the caller to show, a write error among them.
     */
    public static String installStartupScript() {
        // new File("").getAbsolutePath() is the working directory, and getParent gives its parent.
        // For example, a working directory of C:\app\bin makes the script change to C:\app.
        File currentDir = new File(new File("").getAbsolutePath());
        String currentDirText = currentDir.getParent();// not ending with \

        String scriptPath = System.getenv("APPDATA");
        if (scriptPath != null && !scriptPath.isEmpty()) {
            scriptPath = scriptPath + "\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\s12sync.bat";
            System.out.println("write: " + scriptPath);
            StringBuffer batchBuf = new StringBuffer();
            // The first two characters are the drive letter and colon, such as "C:", so the script
            // switches drive before the cd; this assumes a drive-letter path.
            batchBuf.append(currentDirText.substring(0, 2) + "\r\n");
            batchBuf.append("cd " + currentDirText + "\r\n");
            batchBuf.append("start-up.bat\r\n");
            try (FileWriter writer = new FileWriter(scriptPath)) {
                writer.write(batchBuf.toString());
                System.out.println(batchBuf.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
        } else {
            return "APPDATA not found.";
        }

        return null;
    }

    public static String removeStartupScript() {
        String scriptPath = System.getenv("APPDATA");
        if (scriptPath != null && !scriptPath.isEmpty()) {
            scriptPath = scriptPath + "\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\s12sync.bat";
            File file = new File(scriptPath);
            // A script that is absent counts as already removed, and the method returns null.
            if (file.exists()) {
                file.delete();
            }
        } else {
            return "APPDATA not found.";
        }

        return null;
    }
}
