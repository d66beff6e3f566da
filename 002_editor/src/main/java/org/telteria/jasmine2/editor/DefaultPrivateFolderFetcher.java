/*
 * Returns the same fixed private folder name for every session, whatever the session holds.
 */
package org.telteria.jasmine2.editor;

import javax.servlet.http.HttpSession;

public class DefaultPrivateFolderFetcher implements IPrivateFolderFetcher {
    public String getPrivateFolderName (HttpSession session) {
        return "default-user";
    }
}
