/*
 * Jumps a pager to a page: the page number goes into the pager's <id>.pageNo field and its form
 * is submitted. Without a page number the one typed in that field is kept.
 */
function __jump (id, pageNo) {
    var field = document.getElementById (id + '.pageNo');
    if (pageNo != null) {
        field.value = pageNo;
    }
    field.form.submit ();
}
