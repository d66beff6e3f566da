/*
 * Posts a server-side event back to the page: the sender's id, the event type ('click' or
 * 'change') and the changed attribute go into the server form's hidden __event fields.
 */
function __client_stub (element, type, attr) {
    var sender = document.getElementById ('__event.sender');
    sender.value = element.id;
    document.getElementById ('__event.type').value = type;
    document.getElementById ('__event.attr').value = attr == null ? '' : attr;
    sender.form.submit ();
}
