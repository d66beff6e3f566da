/*
 * A plain replacement of the third-party SWFObject script, written from the charts' calls.
 * Embeds a Flash movie: new SWFObject (swf, id, width, height, version, bgColor), addVariable and
 * addParam collect what the movie is given, and write (elementId) puts the <object> markup in
 * place of that element's content.
 */
function SWFObject (swf, id, width, height, version, bgColor) {
    this.swf = swf;
    this.id = id;
    this.width = width;
    this.height = height;
    this.version = version;
    this.params = {quality: 'high', bgcolor: bgColor};
    this.variables = [];
}

SWFObject.prototype.addVariable = function (name, value) {
    this.variables.push (name + '=' + value);
};

SWFObject.prototype.addParam = function (name, value) {
    this.params [name] = value;
};

SWFObject.prototype.getHTML = function () {
    var html = '<object type="application/x-shockwave-flash" data="' + this.swf + '" id="' + this.id
            + '" width="' + this.width + '" height="' + this.height + '">';
    html += '<param name="movie" value="' + this.swf + '"/>';
    for (var name in this.params) {
        if (this.params [name] != null) html += '<param name="' + name + '" value="' + this.params [name] + '"/>';
    }
    html += '<param name="flashvars" value="' + this.variables.join ('&amp;') + '"/>';
    return html + '</object>';
};

SWFObject.prototype.write = function (elementId) {
    document.getElementById (elementId).innerHTML = this.getHTML ();
    return true;
};
