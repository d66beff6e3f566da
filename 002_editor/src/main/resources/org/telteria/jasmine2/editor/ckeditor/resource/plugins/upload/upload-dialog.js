/*
 * The image dialog of the rich text editors on a page. CKEditorControl replaces each textarea with
 * CKEDITOR.replace (id, {toolbar: CK_EDITOR_TOOLBAR}) and pushes its id onto __rte_editors; once
 * the page is loaded, __on_page_loaded puts an "Images" button under each editor. The dialog lists
 * the images of the public or the private folder (GET <context>/upload?path=), uploads one
 * (POST file and folderName to <context>/upload, answered by /browser/post-upload.html) and
 * inserts the chosen image into the editor.
 */
var CK_EDITOR_TOOLBAR = [
    ['Source', '-', 'Undo', 'Redo'],
    ['Bold', 'Italic', 'Underline', 'Strike', '-', 'RemoveFormat'],
    ['NumberedList', 'BulletedList', '-', 'Outdent', 'Indent', 'Blockquote'],
    ['Link', 'Unlink', 'Image', 'Table', 'HorizontalRule'],
    ['Format', 'FontSize', 'TextColor']
];
var __rte_editors = [];
// the page loads this after ckeditor.js; the editor is not to ask an outside server for versions
if (window.CKEDITOR) CKEDITOR.config.versionCheck = false;
var __upload_dialog = null;

function __on_page_loaded () {
    for (var i = 0; i < __rte_editors.length; i ++) {
        var id = __rte_editors [i], button = document.createElement ('input');
        button.type = 'button';
        button.value = 'Images';
        button.onclick = (function (editorId) {
            return function () { __open_upload_dialog (editorId); };
        }) (id);
        // after the editor, which CKEditor puts after the textarea
        var editor = document.getElementById ('cke_' + id) || document.getElementById (id);
        editor.parentNode.insertBefore (button, editor.nextSibling);
    }
}

function __open_upload_dialog (editorId) {
    if (__upload_dialog == null) {
        __upload_dialog = document.createElement ('div');
        __upload_dialog.style.cssText = 'position:fixed;top:10%;left:20%;width:60%;padding:8px;background:#fff;border:1px solid #999;z-index:10000';
        __upload_dialog.innerHTML =
            '<select id="__upload_folder"><option value="public">public</option><option value="private">private</option></select> ' +
            '<input type="button" value="Close" onclick="__upload_dialog.style.display=\'none\'"/>' +
            '<div id="__upload_list" style="height:240px;overflow:auto;margin:6px 0"></div>' +
            '<form method="POST" enctype="multipart/form-data" target="__upload_frame" action="' + CONTEXT_PATH + '/upload">' +
            '<input type="hidden" name="folderName" id="__upload_folder_name"/><input type="file" name="file"/> ' +
            '<input type="submit" value="Upload"/></form>' +
            '<iframe name="__upload_frame" style="display:none"></iframe>';
        document.body.appendChild (__upload_dialog);
        document.getElementById ('__upload_folder').onchange = __upload_list;
        __upload_dialog.getElementsByTagName ('form') [0].onsubmit = function () {
            document.getElementById ('__upload_folder_name').value = document.getElementById ('__upload_folder').value;
        };
    }
    __upload_dialog.editorId = editorId;
    __upload_dialog.style.display = 'block';
    __upload_list ();
}

/* Called by /browser/post-upload.html once an upload is stored. */
function __upload_finished () {
    __upload_list ();
}

function __upload_list () {
    var list = document.getElementById ('__upload_list');
    var xhr = new XMLHttpRequest ();
    xhr.open ('GET', CONTEXT_PATH + '/upload?path=' + document.getElementById ('__upload_folder').value, true);
    xhr.onreadystatechange = function () {
        if (xhr.readyState != 4) return;
        if (xhr.status != 200) {
            list.innerHTML = 'The folder can\'t be listed (' + xhr.status + ')';
            return;
        }
        // the listing is a JavaScript array literal
        var images = eval (xhr.responseText);
        list.innerHTML = '';
        for (var i = 0; i < images.length; i ++) {
            var img = document.createElement ('img');
            img.src = images [i].src;
            img.title = images [i].name + ' (' + images [i].width + 'x' + images [i].height + ')';
            img.style.cssText = 'max-width:96px;max-height:96px;margin:4px;cursor:pointer';
            img.onclick = function () {
                CKEDITOR.instances [__upload_dialog.editorId].insertHtml ('<img src="' + this.src + '"/>');
                __upload_dialog.style.display = 'none';
            };
            list.appendChild (img);
        }
    };
    xhr.send (null);
}
