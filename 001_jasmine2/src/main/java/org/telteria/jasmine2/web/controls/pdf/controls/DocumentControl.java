/*
 * Turns the page's PDF settings into CSS paged-media rules and running page elements. The setters
 * forward attributes to one DocumentInfo. init puts that info in the context, so nested
 * MetaElementControl and PDFFontControl instances can register into it. createChildControls then
 * builds an @page block from size, margin, padding and the registered meta elements. It adds print
 * and screen rules so the running divs show only in print, inserts generated divs at the top of
 * the body, and appends a single style element to the head.
 */
package org.telteria.jasmine2.web.controls.pdf.controls;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.util.WebControlCollection;
import org.telteria.jasmine2.web.IWebContainer;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.jasmine2.web.controls.Literal;
import org.telteria.jasmine2.web.controls.pdf.DocumentInfo;
import org.telteria.jasmine2.web.controls.pdf.DocumentMetaElement;
import org.telteria.jasmine2.web.controls.pdf.MetaElementPosition;
import org.telteria.jasmine2.web.html.GenericHtmlControl;
import org.telteria.util.StringUtil;

public class DocumentControl extends AbstractPDFContainer {
	/**
	 * Shared with the meta and font controls through the context attribute set in init.
	 */
	private DocumentInfo info = new DocumentInfo ();

	public DocumentInfo getInfo () {
		return info;
	}

	/**
	 * Stores the name on the document info instead of as the control's name; it later replaces
	 * ${name} in meta content.
	 */
	@Override
	public void setName (String name) {
		info.setName (name);
	}

	public void setSize (String size) {
		info.setSize (size);
	}

	public void setMargin (String margin) {
		info.setMargin (margin);
	}

	public void setPadding (String padding) {
		info.setPadding (padding);
	}

	@Override
	public void init () {
		// Published before super.init runs, so the info is already in the context for any init
		// that call reaches; the meta and font controls skip registration when the attribute is
		// missing.
		HttpContext.current ().setAttribute (PDF_Document_Info_Key, info);
		super.init ();
	}

	@Override
    public void render (PrintWriter writer) throws IOException, EventException {
		super.render (writer);
	}

	@Override
    public void createChildControls () {
		// Without a page there is nowhere to put the styles or divs, so nothing is built and
		// childControlCreated is left as it was.
		if (page == null) {
			return;
		}

		// The style element goes to the head, else the body, else the html element, else the page
		// itself; the first non-null target wins.
		IWebContainer head = page.getHead ();
		if (head == null) {
			head = page.getBody ();
		}

		if (head == null) {
			head = page.getHtml ();
		}

		if (head == null) {
			head = page;
		}

		// Generated divs go into the body, else the html element, else the page.
		IWebContainer body = page.getBody ();
		if (body == null) {
			body = page.getHtml ();
		}

		if (body == null) {
			body = page;
		}

		// Three separate CSS blocks are built: @page rules, print-only rules and screen-only
		// rules, each closed after the loop.
		StringBuilder builder = new StringBuilder ("@page {\r\n");
		StringBuilder print = new StringBuilder ("@media print {\r\n");
		StringBuilder screen = new StringBuilder ("@media screen {\r\n");

		// The size is always written, even when empty; margin and padding are written only when
		// set.
		builder.append ("size: ").append (info.getSize ()).append (';');
		if (!StringUtil.isEmpty (info.getMargin ())) {
			builder.append ("margin:").append (info.getMargin ()).append (';');
		}

		if (!StringUtil.isEmpty (info.getPadding ())) {
			builder.append ("padding:").append (info.getPadding ()).append (';');
		}

		Map<MetaElementPosition, DocumentMetaElement>
				elements = info.getMetaElements ();

		if (elements.size () > 0) {
			for (MetaElementPosition mep : elements.keySet ()) {
				DocumentMetaElement dme = elements.get (mep);

				String className = mep.getClassName ();
				String elementId = dme.getApply ();

				// A non-empty apply id must name a control that page.findControl can locate,
				// otherwise the whole build fails with a RuntimeException.
				if (!checkApplyElement (elementId)) {
					throw new RuntimeException ("Can't apply " + className + " to element: " + elementId + ", because the element doesn't exists!");
				}

				// An empty apply id means a new div is generated, with the position's class name
				// as its id, e.g. "top-left-corner".
				boolean createElement = false;
				if (StringUtil.isEmpty (elementId)) {
					elementId = className;
					createElement = true;
				}

				// For Top_Left with no apply id, this produces
				// "@top-left{content:element(top-left)}", the print rule "div#top-left{display:
				// block;  position: running(top-left)}", and the screen rule
				// "div#top-left{display:none;}".
				builder.append ("\r\n@").append (className).append ('{');
				builder.append ("content:element(").append (elementId).append (")}\r\n");

				print.append ("div#").append (elementId).append ('{');
				print.append ("display: block;  position: running(").append (elementId).append (')');

				// The element's own style is joined after a semicolon inside the same print rule.
				if (!StringUtil.isEmpty (dme.getStyle ())) {
					print.append (';').append (dme.getStyle ());
				}
				print.append ("}\r\n");

				screen.append ("div#").append (elementId).append ("{display:none;}\r\n");



				if (createElement) {
					GenericHtmlControl div = new GenericHtmlControl ("div");
					// The id and class both take the class name, matching the selectors generated
					// above.
					div.setId (mep.getClassName ());
					div.setAttribute ("class", mep.getClassName ());

					String content = dme.getContent ();
					if (!StringUtil.isEmpty (content)) {
						// The page placeholders become spans with ids that the counter rules in
						// the style element fill in.
						if (content.indexOf ("${pageNumber}") > -1) {
							content = content.replace ("${pageNumber}", "<span id='pagenumber'/>");
						}
						if (content.indexOf ("${pageCount}") > -1) {
							content = content.replace ("${pageCount}", "<span id='pagecount'/>");
						}

						if (content.indexOf ("${name}") > -1) {
							content = content.replace ("${name}", info.getName ());
						}

						div.addControl (new Literal (content));
					} else {
						// Without literal content, the children of every MetaContentControl inside
						// the MetaElementControls of this position are copied in.
						int count = getChildControls ().count ();

						for (int i = 0; i < count; i++) {
							IWebControl c = getControl (i);
							// The class must match exactly, so subclasses of MetaElementControl or
							// MetaContentControl are not picked up.
							if (c.getClass () == MetaElementControl.class && ((MetaElementControl) c).getPosition () == mep) {
								MetaElementControl mec = (MetaElementControl) c;

								int cs = mec.getChildControls ().count ();
								for (int j = 0; j < cs; j++) {
									IWebControl f = mec.getControl (j);
									if (f.getClass () == MetaContentControl.class) {
										MetaContentControl mcc = (MetaContentControl) f;

										for (int k = 0, x = mcc.getChildControls ().count (); k < x; k++) {
											div.addControl (mcc.getControl (k));
										}
									}
								}
							}
						}
					}

					WebControlCollection wcc = (WebControlCollection) body.getChildControls ();
					// Inserted first in the body, so running elements come before the content they
					// head. The collection doesn't init what it holds, so the div is inited here.
					div.init ();
					// Each generated div goes in at index 0, so with several positions the one
					// processed last ends up first in the body.
					wcc.insertControl (0, div);
				}
			}
		}

		builder.append ("}\r\n");
		print.append ("}\r\n");
		screen.append ("}\r\n");

		// The style element holds, in order: the counter rules, the @page block, the print block
		// and the screen block.
		GenericHtmlControl style = new GenericHtmlControl ("style");
		Literal css = new Literal (builder);
		// These fill any #pagenumber or #pagecount span, whether it comes from a placeholder or
		// from PageNumberControl or PageCountControl, with the page and pages counters.
		style.addControl (new Literal ("#pagenumber:before {  content: counter(page);  }\r\n"));
		style.addControl (new Literal ("#pagecount:before {  content: counter(pages);  }\r\n"));
		style.addControl (css);
		style.addControl (new Literal (print));
		style.addControl (new Literal (screen));

		head.addControl (style);
		// Own children are dropped once their content has been copied into the divs, and the flag
		// marks the children as built.
		childControls.clear ();
		childControlCreated = true;
	}

	/**
	 * An empty id passes; a non-empty id passes only if the page can find a control with it.
	 */
	private boolean checkApplyElement (String id) {
		return StringUtil.isEmpty (id) || page.findControl (id) != null;
	}
}
