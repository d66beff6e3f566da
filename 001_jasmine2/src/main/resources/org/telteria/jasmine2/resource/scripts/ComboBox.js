/*
 * The drop-down list of ComboBox. Each box <id> has the label <id>-label, the hidden field <id>
 * that is posted back, and the list <id>-list of items <id>-item-<n>, whose values are in
 * _list_values[<id>].values.
 */
var _list_values = {};
var _comobbox_controls = [];

/* Older Gecko browsers lacked some properties the list relied on; current ones need nothing. */
function FixPrototypeForGecko () {
}

function _jasmine_combox_list (id) {
    return document.getElementById (id + '-list');
}

function _jasmine_combox_click (id) {
    // a click anywhere else closes the lists; Event.js is loaded by then
    if (!_jasmine_combox_click.closer) {
        _jasmine_combox_click.closer = true;
        __add_event (document, 'click', function (e) {
            for (var node = e.target || e.srcElement; node; node = node.parentNode) {
                if (node.className == 'jasmine-combobox' || node.className == 'jasmine-combobox-hover') return;
            }
            _jasmine_close_lists ();
        });
    }
    var list = _jasmine_combox_list (id);
    var open = list.style.display == 'block';
    _jasmine_close_lists ();
    list.style.display = open ? 'none' : 'block';
}

function _jasmine_close_lists () {
    for (var i = 0; i < _comobbox_controls.length; i ++) {
        _jasmine_combox_list (_comobbox_controls [i]).style.display = 'none';
    }
}

function _jasmine_hightlight (item) {
    var items = item.parentNode.childNodes;
    for (var i = 0; i < items.length; i ++) {
        if (items [i].nodeType == 1) items [i].className = '';
    }
    item.className = 'jasmine-hightlight';
}

/* Puts the item's value into the hidden field and its text into the label, and fires the hidden
   field's onchange when the value changed. */
function _jasmine_selectItem (item) {
    var pos = item.id.lastIndexOf ('-item-');
    var id = item.id.substring (0, pos), index = parseInt (item.id.substring (pos + 6), 10);
    var value = _list_values [id].values [index];
    var hidden = document.getElementById (id);
    document.getElementById (id + '-label').innerHTML = item.innerHTML;
    _jasmine_combox_list (id).style.display = 'none';
    if (hidden.value != value) {
        hidden.value = value;
        _list_values [id].selectedIndex = index;
        if (hidden.onchange) hidden.onchange ();
    }
}
