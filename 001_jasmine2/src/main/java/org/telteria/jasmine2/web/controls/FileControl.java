/*
 * Renders a file-input control and exposes the uploaded file. The constructor makes the input type
 * file and registers the control as its own dispose listener. init switches the page form to
 * multipart/form-data once per context, and postbackData takes the upload from the request.
 * onDispose deletes the upload's temp file and clears the once-per-context flag.
 */
package org.telteria.jasmine2.web.controls;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.engine.JasmineRequest;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.events.IDisposeListener;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.misc.MimeType;
import org.telteria.misc.MimeTypeManager;
import org.telteria.util.NameValueCollection;
import org.telteria.util.StringUtil;
import org.telteria.util.VirtualFile;

/**
 * 
 * <p>
 * <strong>用法</strong><br>
 * 类成员:<br>
 * <code>@Control (id = "file", type = Type.File)<br>
 * private VirtualControl control;</code><br>
 * <p>
 * 显示在文件选择按妞左边的文字，必须在后台次方法中调用 {@link #setText(String)}设置<br>
 * <code>protected void onPageLoad (Object sender) throws EventException{<br>
 * &emsp;file.setText ("请选择你的录像文件：");<br>
 * }</code>
 * <p>
 * 当一个动作触发要讲用户选择的文件上传得服务器上时，应该在这个动作方法中调用{@link #getVirtualFile ()}获得文件<br>
 * <code>public void toSave (Object sender) throws Exception{<br>
 * &emsp;VirtualFile vf = file.getVirtualFile ();<br>
 * &emsp;vf.save ("c:\\upload.jpg");<br>
 * }</code>
 * 
 */
public class FileControl extends TextBox implements IDisposeListener {

	/**
	 * Context attribute key recording that the form enctype was already set, so several file
	 * controls on one page set it only once.
	 */
	private static final String ENC_TYPE_STATUS = "form.enctype.status";
	
	private static final Logger logger = Logger.getLogger (FileControl.class);

	/**
	 * Upload taken from the request in postbackData; it stays null when the request is not a
	 * JasmineRequest.
	 */
	private VirtualFile file;

	@Override
	public void init () {
		super.init ();
		if (context == null)
			context = HttpContext.current ();

		// A non-null value means another control already did this in the same context; the flag is
		// stored even when the page has no form.
		Object enctypeSetted = context.getAttribute (ENC_TYPE_STATUS);
		if (enctypeSetted == null) {
			// set multipart/form-data
			IWebContainer form = page.getPage ().getForm ();
			if (form != null)
				form.setAttribute ("enctype", "multipart/form-data");

			context.setAttribute (ENC_TYPE_STATUS, true);
		}
	}

	/**
	 * 创建一个文件选择控件
	 */
	public FileControl () {
		// The input type is fixed here, and self-registration for dispose ensures onDispose runs
		// to clean up the upload.
		setAttribute ("type", "file");
		addDisposeEvent (this);
	}

	/**
	 * 获得用户上传的文件
	 * @return 用户所选择的文件
	 */
	public VirtualFile getVirtualFile () {
		return file;
	}

	@Override
	public void postbackData (NameValueCollection props) {
		HttpServletRequest req = HttpContext.current ().getRequest ();
		if (req instanceof JasmineRequest) {
			JasmineRequest request = (JasmineRequest) req;
			file = request.getVirtualFile (id);
			// When the browser sent no file name, one is built from the control id and the
			// extension registered for the upload's content type; for example id "photo" with a
			// type whose extension is "jpg" gives "photo.jpg", and an unknown type gives just
			// "photo".
			if (StringUtil.isEmpty (file.getName ())) {
				MimeType type = MimeTypeManager.getMimeTypeByName (file.getType ());
				if (type != null) {
					String ext = type.getExt ();
					file.setName (id + '.' + ext);
				} else
					file.setName (id);
			}
		}
	}

	@Override
	public void onDispose (IWebControl sender) throws EventException {
		if (logger.isDebugEnabled ()) logger.debug ("dispose FileControl[" + id + "], deleting TempFile!");
		// The temp file is deleted only when an upload was received.
		if (file != null) file.deleteTempFile ();

		// Removing the flag lets the first file control of a later context set the enctype again.
		Object enctypeSetted = context.getAttribute (ENC_TYPE_STATUS);
		if (enctypeSetted != null)
			context.removeAttribute (ENC_TYPE_STATUS);
	}
}
