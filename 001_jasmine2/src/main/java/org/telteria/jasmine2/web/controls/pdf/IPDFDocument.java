/*
 * Contract for an object that holds a settable DocumentInfo.
 */
package org.telteria.jasmine2.web.controls.pdf;

public interface IPDFDocument {
    public void setDocumentInfo (DocumentInfo di);
    public DocumentInfo getDocumentInfo ();
}
