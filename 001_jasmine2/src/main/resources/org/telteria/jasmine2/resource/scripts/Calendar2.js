/*
 * The popup calendar of DatePicker: install (inputId, showTime) opens a month view under the
 * field when it is clicked, and the chosen day is written into the field in DatePicker's format
 * (yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss with the time).
 */
org.telteria.js.util.Calendar2 = function () {
};

org.telteria.js.util.Calendar2.prototype.install = function (inputId, showTime) {
    var calendar = this, input = document.getElementById (inputId);
    input.onclick = function () {
        calendar.open (input, showTime);
    };
};

org.telteria.js.util.Calendar2.prototype.open = function (input, showTime) {
    this.close ();
    var util = org.telteria.js.util;
    var text = input.value, current = new Date ();
    if (/^\d{4}-\d{2}-\d{2}/.test (text)) {
        current = new Date (text.substring (0, 4), text.substring (5, 7) - 1, text.substring (8, 10));
    }
    var box = document.createElement ('div');
    box.className = 'calendar2';
    var position = util.position (input);
    box.style.left = position.left + 'px';
    box.style.top = position.top + 'px';
    document.body.appendChild (box);
    this.box = box;
    this.render (input, showTime, current.getFullYear (), current.getMonth ());
};

org.telteria.js.util.Calendar2.prototype.render = function (input, showTime, year, month) {
    var calendar = this, util = org.telteria.js.util;
    var first = new Date (year, month, 1).getDay ();
    var days = new Date (year, month + 1, 0).getDate ();
    var html = '<table><tr><th class="calendar2-prev">&lt;</th><th colspan="5">' + year + '-' + util.pad (month + 1)
            + '</th><th class="calendar2-next">&gt;</th></tr><tr>';
    var names = ['Su', 'Mo', 'Tu', 'We', 'Th', 'Fr', 'Sa'];
    for (var i = 0; i < 7; i ++) html += '<th>' + names [i] + '</th>';
    html += '</tr><tr>';
    for (var i = 0; i < first; i ++) html += '<td></td>';
    for (var day = 1; day <= days; day ++) {
        if ((first + day - 1) % 7 == 0 && day > 1) html += '</tr><tr>';
        html += '<td class="calendar2-day">' + day + '</td>';
    }
    html += '</tr></table>';
    this.box.innerHTML = html;

    var cells = this.box.getElementsByTagName ('td');
    for (var i = 0; i < cells.length; i ++) {
        if (cells [i].className != 'calendar2-day') continue;
        cells [i].onclick = function () {
            var now = new Date ();
            var date = new Date (year, month, parseInt (this.innerHTML, 10), now.getHours (), now.getMinutes (), now.getSeconds ());
            input.value = util.formatDate (date, showTime);
            calendar.close ();
            if (input.onchange) input.onchange ();
        };
    }
    this.box.getElementsByTagName ('th') [0].onclick = function () {
        calendar.render (input, showTime, month == 0 ? year - 1 : year, (month + 11) % 12);
    };
    this.box.getElementsByTagName ('th') [2].onclick = function () {
        calendar.render (input, showTime, month == 11 ? year + 1 : year, (month + 1) % 12);
    };
};

org.telteria.js.util.Calendar2.prototype.close = function () {
    if (this.box) {
        this.box.parentNode.removeChild (this.box);
        this.box = null;
    }
};
