/*
 * Turns a parsed page document into the Java source of a generated page or control class, then
 * compiles it to class files. create reads the tag tree from the reader, collects the top-level
 * page directives into pageInfo, sets up the class skeleton and its initComponents method, then
 * walks the tree through parseTag. parseTag uses the stack of enclosing control names to emit
 * construction, attribute and addControl statements for each tag. Server script blocks become
 * class members or statements of a generated init method, and templated controls hand their bodies
 * to a template creator through the shared CodeContext. The source is written in the encoding
 * named by the content type and compiled with the JDT batch compiler, whose errors become a
 * ParseException; class path and loader state is static and shared by all instances.
 */
package org.telteria.jasmine2.javac;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.telteria.compilation.VirtualClass;
import org.telteria.compilation.VirtualField;
import org.telteria.compilation.VirtualMethod;
import org.telteria.jasmine2.annotation.ParseChildren;
import org.telteria.jasmine2.annotation.TemplateCreator;
import org.telteria.jasmine2.annotation.TemplateParser;
import org.telteria.jasmine2.annotation.TemplateSupport;
import org.telteria.jasmine2.annotation.WebControlTemplate;
import org.telteria.jasmine2.javac.configuration.ConfigurationParser;
import org.telteria.jasmine2.javac.configuration.ControlConfiguration;
import org.telteria.jasmine2.parser.BindingExpression;
import org.telteria.jasmine2.parser.CDATANode;
import org.telteria.jasmine2.parser.DocDeclartion;
import org.telteria.jasmine2.parser.DocumentReader;
import org.telteria.jasmine2.parser.ExpressionParser;
import org.telteria.jasmine2.parser.JavaCodeFormat;
import org.telteria.jasmine2.parser.JavaCodeSnipParser;
import org.telteria.jasmine2.parser.JspDirective;
import org.telteria.jasmine2.parser.PageDirective;
import org.telteria.jasmine2.parser.ParseException;
import org.telteria.jasmine2.parser.SimpleExpression;
import org.telteria.jasmine2.parser.Tag;
import org.telteria.jasmine2.parser.TaglibDirective;
import org.telteria.jasmine2.parser.TextNode;
import org.telteria.jasmine2.template.CodeContext;
import org.telteria.jasmine2.template.ITemplateCreator;
import org.telteria.util.StringUtil;
import org.eclipse.jdt.internal.compiler.batch.Main;

/**
 * Each instance builds a single generated class: vc, the counters in declareControls and the
 * generated methods keep growing as tags are parsed. Call setReader and set the class paths before
 * create.
 */
public class JasmineCreator2 {
    /**
     * Source of the page text; it must be set through setReader before create, which parses it
     * with DocumentReader.
     */
    private Reader reader;
    /**
     * Tag tree produced by the last create call, returned by getRoot; it is null until create has
     * run.
     */
    private Tag root;

    /**
     * Built by parsePageInfo from the first page directive, with later directives merged into it;
     * create throws a ParseException when no top-level directive produced it.
     */
    private JasminePageInfo pageInfo;
    private JasmineFileInfo fileInfo;

    /**
     * Counter per control class name, used by getFieldName to number controls that have no id; the
     * first one of a class gets 0.
     */
    private Map<String, Integer> declareControls = new HashMap<String, Integer> ();

    /**
     * Setter methods per control class name, keyed by the lower-cased text after "set"; getSetters
     * fills an entry once per class and reuses it.
     */
    private Map<String, Map<String, Method>> cache = new HashMap<String, Map<String, Method>> ();
    /**
     * Maps a taglib directive name to the class of a user control; setUserControl swaps in the
     * caller's map, so later addUserControl calls write into that map.
     */
    private Map<String, String> userControls = new HashMap<String, String> ();

    /**
     * Names of the enclosing controls, with "this" at the bottom; the top is the parent that new
     * literals and controls are added to.
     */
    private Stack<String> stack = new Stack<String> ();

    /**
     * Collects every generated statement that builds the control tree, attributes and ids of the
     * generated class.
     */
    private VirtualMethod initComponents;
    /**
     * Created on demand by createInit, only when a server script contains plain statements.
     */
    private PageInitMethod init;

    private VirtualClass vc = new VirtualClass ();

    /**
     * Loaded only when the page directive has an extends attribute; parseTag searches it for
     * inherited fields whose names match tag ids.
     */
    private Class superClass;
    private File userControlClassPath;

    private CodeContext context = new CodeContext ();

    /**
     * Shared by all instances; setCompileClassPath and setCompileUrls both overwrite it, so the
     * last call decides the path used by compileJDT.
     */
    private static String compileClassPath;
    private static final Logger logger = Logger.getLogger (JasmineCreator2.class);
    /**
     * Attributes that must not be forwarded through the generic setAttribute fallback in
     * processAttribute.
     */
    private static final String[] special_attrs = {"runat", "id"};

    /**
     * Matches a value starting with "~/", with optional quotes and spaces; group 1 is the rest of
     * the path, so ~/img/a.png gives img/a.png.
     */
    private static final Pattern p_context_root = Pattern.compile (
            "^\"?\\s*~/(.+)\"?$"
    );

    /**
     * Finds <%= %> and <%# %> markers; the non-greedy body stops at the first %>, and without
     * DOTALL a body cannot span lines. Group 1 is the kind, group 2 the body.
     */
    private final static Pattern P_expression = Pattern.compile ("<%(=|#)(.*?)%>");

    /**
     * Built once, on the first class that Class.forName cannot find; after that, changes to
     * compileUrls or userControlClassPath do not reach it.
     */
    private static ClassLoader loader = null;
    private static Set<URL> compileUrls = Collections.synchronizedSet (new HashSet<URL> ());
    /**
     * Guards building the loader and adding to compileUrls.
     */
    private final static Object locker = new Object ();

    /**
     * Renders a public init method whose blocks all run inside one try, with any Exception
     * rethrown wrapped in a RuntimeException; createInit makes "super.init ();" its first block.
     */
    private static class PageInitMethod extends VirtualMethod {
        private List<String> blocks = new ArrayList<String> ();

        /**
         * Blocks are written in the order they were added, each followed by CRLF.
         */
        public String toString () {
            StringBuilder buff = new StringBuilder ();
            buff.append ("public void init () {\r\n");
            buff.append ("try {\r\n");

            for (Object aBlock : blocks) {
                String block = (String) aBlock;
                buff.append (block).append ("\r\n");
            }

            buff.append ("} catch (Exception ex) {\r\n");
            buff.append ("\tthrow new RuntimeException (ex);\r\n");
            buff.append ("}\r\n}");

            return buff.toString ();
        }

        public void addBlock (String block) {
            blocks.add (block);
        }
    }

    public File getUserControlClassPath () {
        return userControlClassPath;
    }

    public void setUserControlClassPath (File userControlClassPath) {
        this.userControlClassPath = userControlClassPath;
    }

    public String getCompileClassPath () {
        return compileClassPath;
    }

    /**
     * Only %20 is decoded, so "/my%20libs/a.jar" becomes "/my libs/a.jar". The value goes into the
     * static field, so it affects every instance.
     */
    public void setCompileClassPath (String compileClassPath) {
        if (compileClassPath.contains ("%20")) {
            compileClassPath = compileClassPath.replaceAll ("%20", " ");
        }
        JasmineCreator2.compileClassPath = compileClassPath;
    }

    /**
     * Registers a user control class under the name that a taglib directive refers to; createField
     * looks it up when a prefixed tag's taglib has a name.
     */
    public void addUserControl (String name, String className) {
        userControls.put (name, className);
    }

    /**
     * The map is stored as given, not copied into the current one.
     */
    public void setUserControl (Map<String, String> map) {
        userControls = map;
    }

    /**
     * The steps run in order: the page directives fill pageInfo, which decides the super class,
     * imports and content type, before any tag is turned into code, and the source must be written
     * before the compiler can read it.
     */
    public void create (JasmineFileInfo info) throws IOException, ParseException {
        DocumentReader dr = new DocumentReader (reader);
        root = dr.parse ();

        // 分析完成之后才有场景信息
        String docType = null;
        // Only top-level children are scanned for directives and doctype; if there are several
        // doctype declarations, the last one wins.
        for (int i = 0; i < root.getChildren ().length; i ++) {
            Tag tag = root.getChildren ()[i];

            if (tag instanceof PageDirective)
                parsePageInfo ((PageDirective) tag);

            if (tag instanceof DocDeclartion)
                docType = "<!" + ((DocDeclartion) tag).getContent ().trim () + '>';
        }

        if (pageInfo == null)
            throw new ParseException ("Can't find page information.");

        fileInfo = info;

        // The super class is loaded at parse time so that parseTag can reflect over its fields; a
        // class that cannot be found stops the whole parse.
        if (pageInfo.getSuperClassName () != null) {
            try {
                superClass = loadClass (pageInfo.getSuperClassName ());
            } catch (ClassNotFoundException ex) {
                logger.fatal (ex.getMessage (), ex);
                throw new ParseException (ex);
            }
        }

        vc.setModifier (0);
        vc.setName (info.getFileName ());
        vc.setPackageName (info.getPackageName ());

        if (pageInfo.getSuperClassName () == null) {
            // TYPE_PAGE produces a Page. Any other type produces a UserControl, unless the directive
            // names a super class.
            if (info.getType () == JasmineFileInfo.TYPE_PAGE) {
                vc.setSuperClassName ("Page");
                vc.addImport ("org.telteria.jasmine2.web.controls.Page");
                logger.debug ("preparing to create page");
            } else {
                vc.setSuperClassName ("UserControl");
                vc.addImport ("org.telteria.jasmine2.web.controls.UserControl");
                logger.debug ("preparing to create user control");
            }
        } else
            vc.setSuperClassName (pageInfo.getSuperClassName ());

        vc.addImport ("org.telteria.peony.DataBinder");

        // Each import attribute may list several names separated by commas, so "java.util.*,
        // java.io.File" adds two trimmed imports.
        List list = pageInfo.getImportPackages ();
        for (Object aList : list) {
            String line = (String) aList;
            String[] items = line.split (",");
            for (String item : items)
                vc.addImport (item.trim ());
        }

        // initComponents is added to the class before any statements are appended to it; the
        // statements are collected on the same object afterwards.
        initComponents = new VirtualMethod ();
        initComponents.setModifier (2);
        initComponents.setReturnType (null);
        initComponents.setName ("initComponents");

        vc.addMethod (initComponents);

        // With no content type, text/plain with utf-8 is used, and that same value later chooses
        // the file encoding.
        String contentType = pageInfo.getContentType ();
        if (StringUtil.isEmpty (contentType))
            contentType = "text/plain;charset=utf-8";
        initComponents.addStatement ("contentType = \"" + JavaCodeFormat.convert (contentType) + "\";");

        String resourceName = pageInfo.getResourceName ();
        if (!StringUtil.isEmpty (resourceName))
            initComponents.addStatement ("resourceName = \"" + resourceName + "\";");

        // The doctype is emitted as the first Literal added to the class itself, ahead of any
        // control from the tag tree.
        if (!StringUtil.isEmpty (docType))
            initComponents.addStatement (
                    "addControl (new org.telteria.jasmine2.web.controls.Literal (\""
                    + JavaCodeFormat.convert (docType) +
                    "\"));"
            );

        // The generated getUniqueId returns the class name from the file info.
        VirtualMethod getUniqueId = new VirtualMethod ();
        getUniqueId.setModifier (0);
        getUniqueId.setName ("getUniqueId");
        getUniqueId.setReturnType ("String");
        getUniqueId.addStatement ("return \"" + info.getClassName () + "\"");
        vc.addMethod (getUniqueId);

        // The context carries the creator, the class and initComponents, so that template creators
        // can add code to the same class.
        context.setCreator (this);
        context.setCurrent (vc);
        context.setFileInfo (fileInfo);
        context.setPageInfo (pageInfo);
        context.setInitComponents (initComponents);
        context.setSuperClass (superClass);

        Tag[] children = root.getChildren ();

        stack.push ("this");    // 首先将当前类作为最外层容器
        for (Tag child : children)
            parseTag (child);

        // The package directory is made first; the source file's parent is then created if still
        // missing, and a failure stops with an IOException.
        info.createPackageDir ();
        File file = info.getSrcFile ();
        File p = file.getParentFile ();
        if (!p.exists ()) {
            // 创建目录
            if (!p.mkdirs ())
                throw new IOException ("Can't create folder: " + p.getCanonicalPath ());
        }

        FileOutputStream fos = new FileOutputStream (file);
        String enc;
        try {
            // The encoding is taken from the text after the first ';' and the '='. For example,
            // "text/html; charset=gbk" gives "gbk". With no ';' the file is written as UTF-8. The
            // compiler reads the file in the same encoding.
            int pos = contentType.indexOf (";");

            if (pos > 0) {
                enc = contentType.substring (pos + 1).trim ();
                pos = enc.indexOf ('=');
                enc = enc.substring (pos + 1).trim ();
            } else
                enc = "UTF-8";

            // An encoding name Java does not support makes this constructor throw an IOException,
            // so nothing is written or compiled.
            OutputStreamWriter osw = new OutputStreamWriter (fos, enc);
            osw.write (vc.toString ());
            osw.flush ();
        } finally {
            fos.flush ();
            fos.close ();
        }

        // Compiler output is gathered in memory so that a failed compile can report it as the
        // ParseException message.
        StringWriter sw = new StringWriter ();
        PrintWriter pw = new PrintWriter (sw, true);

        if (!compileJDT (file.getAbsolutePath (), info.getClassDir ().getAbsolutePath (), enc, pw)) {
            pw.flush ();
            sw.flush ();
            throw new ParseException (sw.getBuffer ().toString ());
        }
    }

    /**
     * Text node kinds are handled as follows: CDATA becomes a Literal of the whole node text, a
     * taglib directive registers its prefix, a doctype is skipped because create already emitted
     * it, and plain text becomes an escaped Literal. Expressions become Java code: <%= x %> gives
     * parent.addControl (new Literal (x)), evaluated once in initComponents, while <%# x %> gives
     * an anonymous DynamicControl whose buildContent returns x later.
     */
    private void parseTextNode (TextNode tag) {
        vc.addImport ("org.telteria.jasmine2.web.controls.Literal");
        if (tag instanceof CDATANode) {
            String parentControl = stack.peek ();
            if (parentControl == null) return;

            String content = JavaCodeFormat.convert (tag.toString ());
            content = parentControl + ".addControl (new Literal (\"" + content + "\"))";

            initComponents.addStatement (content);
        } else if (tag instanceof TaglibDirective) {
            TaglibDirective taglib = (TaglibDirective) tag;
            pageInfo.addUri (taglib.getPrefix (), taglib);
        } else if (!(tag instanceof DocDeclartion)) {
            String parentControl = stack.peek ();
            if (parentControl == null) return;

            if (!(tag instanceof JspDirective)) {
                String content = JavaCodeFormat.convert (tag.getContent ());
                content = parentControl + ".addControl (new Literal (\"" + content + "\"))";

                initComponents.addStatement (content);
            } else {
                if (tag instanceof SimpleExpression) {
                    String content = tag.getContent ();

                    content = parentControl + ".addControl (new Literal (" + content + "))";

                    initComponents.addStatement (content);
                } else if (tag instanceof BindingExpression) {
                    String content = tag.getContent ();

                    StringBuilder buffer = new StringBuilder (parentControl);
                    buffer.append (".addControl (new org.telteria.jasmine2.web.controls.DynamicControl () {\r\n");
                    buffer.append ("\tprotected Object buildContent () throws Throwable {\r\n");
                    buffer.append ("\t\treturn ").append (content).append (";\r\n");
                    buffer.append ("\t}\r\n");
                    buffer.append ("})");

                    initComponents.addStatement (buffer.toString ());
                }
            }
        }
    }

    /**
     * 处理服务端脚本片段
     * @param tag Tag
     */
    private void parseServerSideScriptNode (Tag tag) {
        // Each child of the script tag is split by JavaCodeSnipParser: classes, functions and
        // variables become members of the generated class in that order, and loose statements go
        // into the shared init method.
        Tag[] children = tag.getChildren ();
        if (children != null) {
            for (Tag child : children) {
                JavaCodeSnipParser parser = new JavaCodeSnipParser (child.toString ());
                parser.parse ();

                List<String> classes = parser.getClasses ();
                for (String aClass : classes)
                    vc.addCodeSnip (aClass);

                List<String> functions = parser.getFunctions ();
                for (String function : functions) {
                    vc.addCodeSnip (function);
                }

                List<String> variables = parser.getVariables ();
                for (String variable : variables) {
                    vc.addCodeSnip (variable);
                }

                List<String> statements = parser.getStatements ();

                if (statements.size () > 0) {
                    if (init == null)
                        init = createInit ();

                    for (String statement : statements)
                        init.addBlock (statement);
                }
            }
        }
    }

    /**
     * Sets the init field as well as returning it, so any later script adds to the same method.
     */
    private PageInitMethod createInit () {
        init = new PageInitMethod ();
        init.addBlock ("super.init ();\r\n");

        vc.addMethod (init);
        return init;
    }

    /**
     * A tag is handled in a fixed order: comments are dropped, text nodes and server scripts are
     * handled on their own, and any other tag gets a field or local, its init statements, an
     * optional template, and then its children with itself as parent.
     */
    public void parseTag (Tag tag) throws ParseException, IOException {
        if (tag.isHTMLComment () || tag.isJSPComment ()) return;

        boolean runAtServer = "server".equalsIgnoreCase (tag.getAttribute ("runat"));

        if (tag.isTextNode ()) {
            parseTextNode ((TextNode) tag);
            return;
        }

        if ("script".equalsIgnoreCase (tag.getName ()) && runAtServer) {
            parseServerSideScriptNode (tag);
            return;
        }

        String id = tag.getAttribute ("id");

        // A protected or public field with the same name in the super class is reused instead of
        // declaring a new field; a private or package field, or none, leaves needCreateField true.
        boolean needCreateField = true;
        Field f = null;
        if (superClass != null && id != null) {
            try {
                f = getField (superClass, id);

                if (f != null)
                    needCreateField = !Modifier.isProtected (f.getModifiers ()) && !Modifier.isPublic (f.getModifiers ());
            } catch (NoSuchFieldException ex) {
                logger.debug ("Can't find field [" + id + "] from super class. create new one. ");
            }
        }

        // createField is always called, because its type and name are needed both for a new field
        // and for a local variable.
        VirtualField field = createField (tag, id);
        // Only a runat="server" tag without an inherited field becomes a member of the class; all
        // others are built as statements in initComponents.
        if (needCreateField && runAtServer) {
            vc.addField (field);
            createInitMethod (field, tag, true);
        } else {
            // When no inherited field exists, a local is declared, as in GenericHtmlControl
            // _auto_genericHtmlControl0 = new GenericHtmlControl ("div") with full class names;
            // otherwise the inherited field is assigned.
            String newString = "()";
            String name = field.getName ();
            if ("org.telteria.jasmine2.web.html.GenericHtmlControl".equals (field.getType ()))
                newString = "(\"" + tag.getName () + "\")";

            String stmt = name + " = new " + field.getType () + " " + newString;
            if (f == null)
                stmt = field.getType () + " " + stmt;

            initComponents.addStatement (stmt);
            createInitMethod (field, tag, false);
        }

        boolean parseChild = true;

        // For a control from a configured taglib, a TemplateSupport annotation means the body is a
        // template rather than child controls. A TemplateCreator annotation picks a creator class
        // to build it; otherwise processTemplateNonCreate emits it.
        if (tag.getPrefix () != null) {
            String prefix = tag.getPrefix ();
            TaglibDirective taglib = pageInfo.getTaglib (prefix, tag.getName ());

            if (taglib != null) {
                String name = taglib.getName ();
                if (name == null) {
                    String uri = taglib.getURI ();
                    ControlConfiguration cc = ConfigurationParser.getControl (uri, tag.getName ());
                    String className = cc.getClassName ();

                    try {
                        Class c = loadClass (className);
                        TemplateSupport ts = (TemplateSupport)c.getAnnotation (TemplateSupport.class);
                        parseChild = ts == null;

                        if (ts != null) {
                            String controlName = field.getName ();

                            TemplateCreator tc = (TemplateCreator) c.getAnnotation (TemplateCreator.class);
                            if (tc != null)
                                ((ITemplateCreator)tc.value ().newInstance ()).create (c, context, tag, controlName);
                            else
                                processTemplateNonCreate (c, getInnerTags (tag), controlName);
                        }
                    } catch (ParseException ex) {
                        throw ex;
                    } catch (Exception e) {
                        e.printStackTrace ();
                    }
                }
            }
        }

        // The control's own name is pushed so that its children attach to it, and popped
        // afterwards so that its siblings attach to the old parent.
        if (parseChild) {
            Tag[] children = tag.getChildren ();
            stack.push (field.getName ());
            if (children != null && children.length > 0)
                for (Tag child : children)
                    parseTag (child);

            if (!stack.empty ())
                stack.pop ();
        }
    }

    /**
     * The emitted code, for a control named list1, declares list1_template and the escaped body
     * string list1_content, and hands the content to the template. It then instantiates the
     * template into list1. A control without a WebControlTemplate annotation cannot be handled
     * here.
     */
    private void processTemplateNonCreate (Class c, Tag template, String controlName) {
        ParseChildren pc = (ParseChildren) c.getAnnotation (ParseChildren.class);
        WebControlTemplate wct = (WebControlTemplate) c.getAnnotation (WebControlTemplate.class);
        Class templateClass = wct.value ();

        if (template != null) {
            String _template_name = controlName + "_template";
            String content = JavaCodeFormat.convert (template.toString ());

            initComponents.addStatement (
                    templateClass.getName () + " " + _template_name + " = new " + templateClass.getName () + " ()"
            );
            initComponents.addStatement ("String " + controlName + "_content = \"" + content + "\"");
            initComponents.addStatement (_template_name + ".setContent (" + controlName + "_content)");

            // When ParseChildren is true, a parser is created at run time, from the template
            // class's TemplateParser or XMLTemplateParser by default; the root element is set only
            // when validateTemplate accepts the content.
            if (pc != null && pc.value ()) {
                TemplateParser tp = (TemplateParser) templateClass.getAnnotation (TemplateParser.class);
                String parserName = tp == null ?
                        "org.telteria.jasmine2.template.impl.XMLTemplateParser" : tp.value ().getName ();

                initComponents.addStatement (
                        parserName + ' ' + controlName + "_parser = new " + parserName + " ()");

                initComponents.addStatement (
                        "if (" +
                                controlName + "_parser.validateTemplate (" + controlName + "_content)) " +
                                controlName + "_template.setRootElement(" +
                                controlName + "_parser.parse (" +
                                controlName + "_content" +
                        "))"
                );
            }
            initComponents.addStatement (_template_name + ".instantiateIn (" + controlName + ')');
        }
    }

    /**
     * Wraps all children in a synthetic "template" tag so the body serialises as one text; with no
     * children it returns null, and no template code is emitted.
     */
    private Tag getInnerTags (Tag tag) {
        Tag[] children = tag.getChildren ();
        if (children == null || children.length == 0) return null;

        Tag template = new Tag ("template");
        for (Tag child : tag.getChildren ())
            template.addChild (child);

        return template;
    }

    /**
     * 取得当前dom成对应的java field 名称<br>
     * 没有id时按控件类型自动编号生成
     */
    private String getFieldName (String className, String id) {
        String fieldName;

        // Unnamed controls are numbered per class: two unnamed org.x.TextBox tags become
        // _auto_textBox0 and _auto_textBox1, and the prefix keeps them apart from names based on
        // ids.
        if (id == null) {
            Integer count = declareControls.get (className);
            if (count == null) count = 0; else count ++;
            declareControls.put (className, count);

            int pos = className.lastIndexOf ('.');
            if (pos != -1) 
                fieldName = className.substring (pos + 1) +
                    count;    // fieldname
            else
                fieldName = className + count;

            fieldName = "_auto_" + Character.toLowerCase (fieldName.charAt (0)) + fieldName.substring (1);
        } else
            fieldName = id;

        return fieldName;
    }

    /**
     * 为Jasmine页面的标识控件创建变量信息
     */
    public VirtualField createField (Tag child, String id) throws ParseException {
        String prefix = child.getPrefix (), className;

        if (prefix == null) {
            if (
                    "script".equalsIgnoreCase (child.getName ()) &&
                    !"server".equalsIgnoreCase (child.getAttribute ("runnat"))
            ) {
                className = "org.telteria.jasmine2.web.html.ClientScriptControl";
            } else
                className = "org.telteria.jasmine2.web.html.GenericHtmlControl";
        } else {
            TaglibDirective taglib = pageInfo.getTaglib (prefix, child.getName ());

            if (taglib != null) {
                String name = taglib.getName ();

                if (name == null) {
                    String uri = taglib.getURI ();
                    ControlConfiguration cc = ConfigurationParser.getControl (uri, child.getName ());
                    // An unknown control in a configured taglib stops the parse, rather than
                    // falling back to a generic HTML control.
                    if (cc == null)
                        throw new ParseException ("Unknown control: " + child.getName ());

                    className = cc.getClassName ();
                } else
                    className = userControls.get (name);
            } else {
                className = "org.telteria.jasmine2.web.html.GenericHtmlControl";
            }
        }

        String fieldName = getFieldName (className, id);

        VirtualField vf = new VirtualField ();
        vf.setType (className);
        vf.setName (fieldName);
        vf.setModifier (3);

        return vf;
    }

    /**
     * Maps each parsed expression to the name of its generated getter, so the same expression on
     * several attributes shares one method.
     */
    private Map<String, String> dynamicGetters = new HashMap<String, String> ();

    /**
     * Reflects over all public methods, including inherited ones, and keeps those named set* with
     * one parameter; with overloads, the last one that getMethods returns wins. If the class
     * cannot be loaded, the empty map is returned but not cached, so the next call tries again.
     */
    private Map getSetters (VirtualField field) throws IOException {
        Map<String, Method> setters = cache.get (field.getType ());
        Class[] params;
        try {
            if (setters == null) {
                setters = new HashMap<String, Method> ();
                Class clazz = loadClass (field.getType ());
                String methodName;

                Method[] methods = clazz.getMethods ();
                for (Method method : methods) {
                    methodName = method.getName ();
                    params = method.getParameterTypes ();

                    // setId is left out so that an id attribute can never reach the control
                    // through a setter.
                    if (methodName.startsWith ("set") && params.length == 1) {
                        String x = methodName.substring (3).toLowerCase ();

                        // id属性是不可以修改的
                        if (!"id".equalsIgnoreCase (x))
                            setters.put (x, method);
                    }
                }

                cache.put (field.getType (), setters);
            }
        } catch (ClassNotFoundException ex) {
            logger.warn (ex.getMessage (), ex);
        }

        return setters;
    }

    /**
     * Each distinct expression gets a method named from the map size plus one: dynamicGetters1,
     * dynamicGetters2 and so on, in order of first appearance. The control then gets
     * setDynamicAttribute with the attribute name and that method name, to be resolved at run
     * time.
     */
    private void processDynamicAttribute (String attrName, String value, VirtualField field) {
        ExpressionParser parser = new ExpressionParser (value);
        value = parser.parse ();

        String tempName = dynamicGetters.get (value);
        if (tempName == null) {
            tempName = "dynamicGetters" + (dynamicGetters.size () + 1);
            VirtualMethod vm = new VirtualMethod ();
            vm.setReturnType ("java.lang.Object");
            vm.setName (tempName);

            dynamicGetters.put (value, tempName);

            vm.setModifier (0);
            vm.addStatement ("return " + value);

            vc.addMethod (vm);
        }

        initComponents.addStatement (field.getName () + ".setDynamicAttribute (\"" + attrName + "\", \"" + tempName
                + "\")");
    }

    /**
     * Builds the setter call from the parameter type. Primitives take the value as a literal,
     * enums use a static parse(String) if one exists and valueOf(String) otherwise, Strings are
     * quoted, and other types need a constructor taking one of the listed types. It returns null
     * when none of these apply.
     */
    private String setAttribute (Class type, Method method, String value, String name) {
        String stmt = null;
        if (type.isPrimitive ()) {
            // A primitive setter takes the text unquoted, so width="3" gives name.setWidth (3);
            // text that is not a valid literal makes the generated class fail to compile.
            stmt = name + '.' + method.getName () + " (" + value + ')';
        } else if (type.isEnum ()) {
            Method m = null;

            try {
                m = type.getMethod ("parse", String.class);
            } catch (NoSuchMethodException e) {
            }

            if (m == null)
                try {
                    m = type.getMethod ("valueOf", String.class);
                } catch (NoSuchMethodException ex) {
                }

            if (m != null) {
                stmt = name + '.' + method.getName () + '(' + type.getName () + '.' +
                        m.getName () + "(\"" + value + "\"))";
            }
        } else if (type.isAssignableFrom (String.class)) {
            stmt = name + '.' + method.getName () + "(\"" + value + "\")";
        } else {
            // The constructor types are tried in order and the first match wins; for an Integer
            // setter, value 5 gives name.setX(new java.lang.Integer("5")).
            Class[] parameterTypes = {String.class, Serializable.class, Comparable.class, CharSequence.class};
            Class<?> c;
            for (Class parameterType : parameterTypes) {
                c = parameterType;
                try {
                    type.getConstructor (c);
                    stmt = name + '.' + method.getName () + "(new " + type.getName () + "(\"" + value + "\"))";
                    break;
                } catch (NoSuchMethodException e) {
                }
            }
        }
        return stmt;
    }

    /**
     * A literal value arrives with its surrounding quotes. For example, "\"true\"" is cut to true,
     * so any value shorter than two characters cannot be handled here. An expression value is
     * handed to the setter as it is.
     */
    private void processAttribute (VirtualField field, String name, String attrName, String value, Map setters, boolean expression) {
        // The raw value, quotes included, goes into findDataSource, so dataSource="ds1" gives
        // findDataSource("ds1").
        if ("dataSource".equalsIgnoreCase (attrName)) {
            initComponents.addStatement (name + ".setDataSource (findDataSource(" + value + "))");
        } else if ("runat".equalsIgnoreCase (attrName)) {
            // The surrounding quotes are cut off and the rest is compared ignoring case, so
            // "Server" yields true and any other word false.
            value = new String (value.toCharArray (), 1, value.length () - 2);
            value = String.valueOf ("server".equalsIgnoreCase (value.trim ()));
            initComponents.addStatement (name + ".setRunAtServer (" + value + ")");
        } else if ("autopostback".equalsIgnoreCase (attrName)) {
            // The unquoted text is pasted as a Java literal, so it must read true or false for the
            // generated class to compile.
            value = new String (value.toCharArray (), 1, value.length () - 2);
            initComponents.addStatement (name + ".setAutoPostback (" + value + ")");
        } else {
            // Setter lookup ignores case, because both the cached keys and the attribute name are
            // lower-cased.
            Method method = (Method) setters.get (attrName.toLowerCase ().trim ());

            String stmt = null;
            if (method != null && expression) {
                // A String setter takes the text of whatever the expression gives.
                if (method.getParameterTypes ()[0] == String.class)
                    value = "String.valueOf (" + value + ")";
                stmt = name + '.' + method.getName () + " (" + value + ')';
            } else if (method != null) {
                Class type = method.getParameterTypes ()[0];

                // the quoted value stays for a setter whose type can't be set from text
                String text = new String (value.toCharArray (), 1, value.length () - 2).trim (); // 去除双引号

                text = JavaCodeFormat.convert (text);
                stmt = setAttribute (type, method, text, name);
            }

            // When no typed setter applies, the value is passed on as a string or expression
            // through setAttribute; backslashes are doubled so that C:\dir keeps its single
            // backslashes once compiled.
            if (stmt == null && !isSpecialAttribute (attrName)) {
                if (value.indexOf ('\\') > -1)     // 处理windows目录并且防止转义
                    value = value.replace ("\\", "\\\\");                // 替换成两根斜杠

                stmt = field.getName () + ".setAttribute (\"" + attrName + "\", " + value + ")";
            }

            initComponents.addStatement (stmt);
        }
    }

    /**
     * Emits the statements for one tag in order: construction (when asked), namespace, script
     * splitting, id, adding to the parent, registration in directControls, attributes, and page
     * roles. parseTag calls this before walking the children, so a script's rewritten children are
     * the ones parsed afterwards.
     */
    public void createInitMethod (VirtualField field, Tag tag, boolean createNewStatement) throws IOException {
        boolean 
            isClientScriptControl = "org.telteria.jasmine2.web.html.ClientScriptControl".equals (field.getType ()),
            isGenericHtmlControl  = "org.telteria.jasmine2.web.html.GenericHtmlControl".equals (field.getType ());

        String name = field.getName ();

        if (createNewStatement) {
            if (isGenericHtmlControl) {
                initComponents.addStatement (
                        name + " = new org.telteria.jasmine2.web.html.GenericHtmlControl (\"" + tag.getName () + "\")");
            } else {
                initComponents.addStatement (
                        name + " = new " + field.getType () + " ()"
                );
            }
        }

        // 添加命名空间
        if (isGenericHtmlControl && !StringUtil.isEmpty (tag.getPrefix ())) {
            initComponents.addStatement (
                    String.format ("%s.setNamespace (\"%s\")", name, tag.getPrefix ())
            );
        }

        if (isClientScriptControl) {
            // The script body is split around <%= %> and <%# %> markers into text nodes and
            // expression nodes, which are parsed later as the tag's children. For example,
            // "a<%=x%>b" becomes text "a", expression x and text "b". A tag with no body, such as
            // one with a src, has no children and an empty script.
            String content = tag.getChildren () == null ? "" : tag.getChildren ()[0].toString ();
            tag.clearChild ();

            // 向脚本控件内添加表达式引用
            Matcher m = P_expression.matcher (content);
            StringBuffer buffer;
            char c;
            String text;
            // A fresh buffer for each match with an empty replacement holds just the text since
            // the previous marker, so each TextNode is one gap; "<%=x%>" alone yields an empty
            // text node, x, and another empty text node.
            while (m.find ()) {
                buffer = new StringBuffer ();
                m.appendReplacement (buffer, "");
                tag.addChild (new TextNode (buffer.toString ()));

                c = m.group (1).trim ().charAt (0);
                text = m.group (2).trim ();

                if (c == '=')
                    tag.addChild (new SimpleExpression (text));
                else if (c == '#') // 如果不是一个简单表达式，则认为它是一个绑定表达式
                    tag.addChild (new BindingExpression (text));
            }

            text = m.appendTail (new StringBuffer ()).toString ();
            tag.addChild (new TextNode (text));
        }

        // Type 0 uses the field name as the id and type 1 prefixes it with getIdPrefix (),
        // skipping auto-named controls; other types set no id.
        if (0 == fileInfo.getType ()) {
            initComponents.addStatement (
                    name + ".setId(\"" + field.getName () + "\")");
        } else if (1 == fileInfo.getType ()) {
            if (!name.startsWith ("_auto_")) {
                initComponents.addStatement (
                        name + ".setId(getIdPrefix () + \"" + field.getName () + "\")");
            }
        }

        // The control is attached to whatever control encloses it in the tag tree, or to the class
        // itself at top level.
        String parentControl = stack.peek ();
        if (parentControl != null)
            initComponents.addStatement (parentControl + ".addControl (" + name + ")");

        // Every control is registered except an auto-named generic HTML control.
        if (!name.startsWith ("_auto_") || !isGenericHtmlControl)
            initComponents.addStatement (
                    "directControls.add (\"" + name + "\", " + name + ")");

        String[] attrNames = tag.getAttributeNames ();
        Map setters = getSetters (field);

        if (attrNames != null) {
            for (String attrName : attrNames) {
                // Values are sorted by kind: one containing <%# goes through a generated getter,
                // one containing <%= becomes the parsed expression, ~/css/a.css becomes
                // request.getContextPath () + "/css/a.css", and anything else becomes a quoted
                // literal. Only the literal case has expression set to false.
                String value = tag.getAttribute (attrName).trim ();  // trim前后空格。

                if ("id".equalsIgnoreCase (attrName)) continue;

                if (value.contains ("<%#")) {
                    processDynamicAttribute (attrName, value, field);
                } else {
                    boolean expression = true;
                    if (value.contains ("<%=")) {
                        ExpressionParser parser = new ExpressionParser (value);
                        value = parser.parse ();
                    } else {
                        Matcher m = p_context_root.matcher (value);
                        if (m.matches ())
                            value = "request.getContextPath () + \"/" + m.group (1) + "\"";
                        else {
                            value = '"' + value + '"';
                            expression = false;
                        }
                    }

                    processAttribute (field, name, attrName, value, setters, expression);
                }
            }
        }

        // Only the first matching role is emitted: a server form registers itself as the page's
        // form, and html, body and head tags are assigned to the fields of those names.
        if (
                "form".equalsIgnoreCase (tag.getName ()) &&
                "server".equalsIgnoreCase (tag.getAttribute ("runat"))
        )
            initComponents.addStatement ("setServerSideForm (" + name + ")");
        else if ("html".equalsIgnoreCase (tag.getName ()))
            initComponents.addStatement ("html = " + name);
        else if ("body".equalsIgnoreCase (tag.getName ()))
            initComponents.addStatement ("body = " + name);
        else if ("head".equalsIgnoreCase (tag.getName ()))
            initComponents.addStatement ("head = " + name);
    }

    public void setReader (Reader reader) {
        this.reader = reader;
    }

    public Tag getRoot () {
        return root;
    }

    /**
     * Several directives may share one pageInfo. buffer must parse as an int, and autoFlush is
     * true only for "true" in any case, since Boolean.valueOf does not throw. contentType and
     * extends may appear only once across all directives, imports add up, and the last resource
     * wins.
     */
    private void parsePageInfo (PageDirective pd) throws ParseException {
        if (pageInfo == null)
            pageInfo = new JasminePageInfo ();

        if (pd.getAttribute ("buffer") != null) {
            String s_buff_size = pd.getAttribute ("buffer");

            try {
                pageInfo.setBuffSize (Integer.parseInt (s_buff_size));
            } catch (NumberFormatException nfe) {
                throw new ParseException ("Buffer attribute only an interger");
            }
        }

        if (pd.getAttribute ("autoFlush") != null) {
            String s_auto_flush = pd.getAttribute ("autoFlush");

            try {
                pageInfo.setAutoFlush (Boolean.valueOf (s_auto_flush));
            } catch (Exception ex) {
                throw new ParseException ("autoFlush attribute can only be a boolean");
            }
        }

        if (pd.getAttribute ("contentType") != null) {
            if (pageInfo.getContentType () != null)
                throw new ParseException ("A page only have a content type.");

            pageInfo.setContentType (pd.getAttribute ("contentType"));
        }

        // import ...
        if (pd.getAttribute ("import") != null) {
            pageInfo.addImportPackages (pd.getAttribute ("import"));
        }

        if (pd.getAttribute ("extends") != null) {
            if (pageInfo.getSuperClassName () != null)
                throw new ParseException ("A page can only extends a class");

            pageInfo.setSuperClassName (pd.getAttribute ("extends"));
        }

        if (pd.getAttribute ("resource") != null) {
            pageInfo.setResourceName (pd.getAttribute ("resource"));
        }
    }

    /**
     * Compiles the generated file, written in the given encoding, with the JDT batch compiler, using
     * the shared compile class path plus the user control path when that path exists. Errors are
     * written to pw, and the method returns false on failure.
     */
    private boolean compileJDT (String srcFileName, String outdir, String encoding, PrintWriter pw) {
        // Both the output and error streams of the compiler go to pw.
        Main main = new Main (pw, pw, false);
        String cp = compileClassPath;

        if (this.userControlClassPath != null && userControlClassPath.exists ()) {
            cp += File.pathSeparator + this.userControlClassPath.getAbsoluteFile ();
        }

        // Source and target levels both come from JasmineContext.JVM_Version, and the output goes
        // to the class directory given by create.
        String[] cmd = {
                "-Xlint:unchecked",
                "-d",
                outdir,
                "-classpath",
                cp,
                "-encoding",
                encoding,
                "-source", JasmineContext.JVM_Version,
                "-target", JasmineContext.JVM_Version,
                srcFileName
        };

        return main.compile (cmd);
    }

    /**
     * Matching ignores case, so ID and RunAt count as special too.
     */
    public static boolean isSpecialAttribute (String attrName) {
        for (String special_attr : special_attrs)
            if (special_attr.equalsIgnoreCase (attrName))
                return true;

        return false;
    }

    /**
     * 在一个类中寻找参数指示的名称的成员变量。<br>
     * 寻找的过程是递归调用此成员被执行最终类型为Object类型时停止操作。如果仍然没有找到，
     * 这个方法返回null。
     *
     * @param c     Class
     * @param name  String
     * @return      Field
     */
    public Field getField (Class c, String name) throws NoSuchFieldException {
        Field f = null;
        try {
            f = c.getDeclaredField (name);
        } catch (NoSuchFieldException sfe) {}

        if (f != null)
            return f;

        if (c == Object.class)
            return null;

        return getField (c.getSuperclass (), name);
    }

    /**
     * 加载一个类，找不到时从编译类路径和用户控件类路径中加载
     *
     * @param name  需要动态加载的类的名称
     * @return      加载到的类
     */
    public Class loadClass (String name) throws IOException, ClassNotFoundException {
        try {
            return Class.forName (name);
        } catch (ClassNotFoundException e) {}

        if (loader == null)
            synchronized (locker) {
                URL[] existing = new URL [compileUrls.size ()];
                existing = compileUrls.toArray (existing);
                // One extra slot is kept for the user control directory, which goes last, after
                // all compile URLs.
                int length = userControlClassPath == null ? existing.length : existing.length + 1;
                URL[] all = new URL [length];
                System.arraycopy (existing, 0, all, 0, existing.length);

                if (userControlClassPath != null)
                    all[all.length - 1] = userControlClassPath.toURI ().toURL ();

                loader = new URLClassLoader (all);
            }

        return loader.loadClass (name);
    }

    /**
     * The URLs are added to the shared set, and nothing is ever removed. Passing the shared set
     * itself returns at once, without rebuilding the path.
     */
    public static void setCompileUrls (Collection<URL> urls) {
        synchronized (locker) {
            if (compileUrls == urls) return;
            compileUrls.addAll (urls);
        }

        // The path is built from the given URLs only, joined with the platform separator, so
        // file:/lib/a.jar and file:/lib/b.jar give /lib/a.jar:/lib/b.jar on Unix; URL.getFile
        // leaves percent escapes such as %20 in place.
        StringBuilder builder = new StringBuilder ();
        for (URL url : urls) {
            if (builder.length () > 0)
                builder.append (File.pathSeparatorChar);
            builder.append (url.getFile ());
        }

        compileClassPath = builder.toString ();
    }
}
