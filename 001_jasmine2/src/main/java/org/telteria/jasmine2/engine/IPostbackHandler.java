package org.telteria.jasmine2.engine;

import org.telteria.util.NameValueCollection;

/**
 * this interface represent a web control support handling the data send by
 * clinet when page postbacked
 */
public interface IPostbackHandler {
    /**
     * this method will be called when the data submited by web clinet
     * @param data the postbacked data
     */
    void postbackData (NameValueCollection data);
}
