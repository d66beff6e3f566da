/*
 * Stand-in for the maker's config library, written from this project's callers
 * (MappingConfigParser): turns one section of a config XML into that section's value.
 */
package org.telteria.config;

import org.w3c.dom.Element;

public interface IXMLConfigParser {
    Object parse (Element section) throws ConfigParseException;
}
