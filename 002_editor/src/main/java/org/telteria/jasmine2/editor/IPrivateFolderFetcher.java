package org.telteria.jasmine2.editor;

import javax.servlet.http.HttpSession;

/**
 * Registered by EditorResourceServlet. The name it returns becomes a sub-folder of the user-upload
 * folder.
 */
public interface IPrivateFolderFetcher {
    /**
     * 当session提供的user身份之后，需要支持用户为自己的文件提供一个独立的文件夹，
     * 该方法的目的就在于获取根据用户信息提供一个与之对应的Folder Name。
     *
     * @param session
     *      jee session，需要从中获取用户信息
     *
     * @return
     *      必须返回一个folder name
     */
    String getPrivateFolderName (HttpSession session);
}
