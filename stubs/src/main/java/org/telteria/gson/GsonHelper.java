/*
 * Stand-in for the maker's gson helpers, written from this project's callers (AjaxServlet): the
 * Gson that results are written with.
 */
package org.telteria.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
    private static final Gson gson = new GsonBuilder ().setDateFormat ("yyyy-MM-dd HH:mm:ss").create ();

    public static Gson getGson () {
        return gson;
    }
}
