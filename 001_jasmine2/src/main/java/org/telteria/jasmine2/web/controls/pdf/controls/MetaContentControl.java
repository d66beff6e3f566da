/*
 * Marker container whose children DocumentControl copies into a generated running div.
 */
package org.telteria.jasmine2.web.controls.pdf.controls;

public class MetaContentControl extends AbstractPDFContainer {

}
