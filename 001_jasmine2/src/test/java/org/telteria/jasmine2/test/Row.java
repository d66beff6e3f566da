/*
 * Serializable bean with id, name, dept and amount, used by the test chart provider and the ajax
 * bean service. list builds three new rows on each call, so a caller that scales their amounts
 * changes only its own copies. Ann and Cid are in Sales, and Bob is in Audit.
 */
package org.telteria.jasmine2.test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A data row bean for the data-bound pages.
 */
public class Row implements Serializable {
    private int id;
    private String name, dept;
    /**
     * amount is an Integer while the constructor takes an int, so constructed rows start with a
     * non-null amount; setAmount can still store null.
     */
    private Integer amount;

    public Row (int id, String name, String dept, int amount) {
        this.id = id;
        this.name = name;
        this.dept = dept;
        this.amount = amount;
    }

    public int getId () {
        return id;
    }

    public void setId (int id) {
        this.id = id;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getDept () {
        return dept;
    }

    public void setDept (String dept) {
        this.dept = dept;
    }

    public Integer getAmount () {
        return amount;
    }

    public void setAmount (Integer amount) {
        this.amount = amount;
    }

    public static List<Row> list () {
        List<Row> rows = new ArrayList<Row> ();
        rows.add (new Row (1, "Ann", "Sales", 10));
        rows.add (new Row (2, "Bob", "Audit", 20));
        rows.add (new Row (3, "Cid", "Sales", 30));
        return rows;
    }
}
