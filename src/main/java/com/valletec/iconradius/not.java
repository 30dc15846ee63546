/*
 * A plain holder of public string fields, filled by whichever constructor fits the caller's data;
 * fields a constructor does not take stay null. The ticket screens use the four-argument form,
 * putting username, complaint number, branch and email into name, accno, mbl and usrname.
 */
package com.valletec.iconradius;

public class not {
    public String amount;
    public String status;
    public String date;
    public String paymenttype;
    public String pickup_request_id;
    public String addr;

    public String mobile;
    public String mbl;
    public String userid;
    public String usrname;
    public String name;
    public String accno;
    public String invno;

    /**
     * Sets every field except amount, status and userid.
     */
    public not(String name, String accno ,String mbl, String usrname, String paymenttype, String pickup_request_id,String addr,String date ,String mobile,String invno) {
        this.name = name;
        this.paymenttype = paymenttype;
        this.pickup_request_id = pickup_request_id;
        this.accno = accno;
        this.mbl = mbl;
        this.usrname = usrname;
        this.date = date;
        this.addr = addr;
        this.mobile = mobile;
        this.invno = invno;
    }

    public not(String name, String accno ,String mbl, String userid, String usrname, String invno) {
        this.name = name;
        this.accno = accno;
        this.mbl = mbl;
        this.userid = userid;
        this.usrname = usrname;
        this.invno = invno;
    }

    public not(String name, String accno ,String mbl,String usrname, String status,  String addr,String addr1) {
        this.name = name;
        this.accno = accno;
        this.mbl = mbl;
        this.usrname = usrname;
        this.status = status;
    }

    /**
     * The email argument goes into usrname and the address into addr.
     */
    public not(String name, String accno ,String mbl,String email,String adress) {
        this.name = name;
        this.accno = accno;
        this.mbl = mbl;
        this.usrname = email;
        this.addr = adress;
    }

    public not(String name, String accno ,String mbl, String usrname) {
        this.name = name;
        this.accno = accno;
        this.mbl = mbl;
        this.usrname = usrname;
    }

    /**
     * Prints only name, accno, mbl, usrname, paymenttype and pickup_request_id; unset fields print
     * as null.
     */
    @Override
    public String toString() {
        return "not{" +
                "name='" + name + '\'' +
                ", accno='" + accno + '\'' +
                ", mbl='" + mbl + '\'' +
                ", usrname='" + usrname + '\'' +
                ", paymenttype='" + paymenttype + '\'' +
                ", pickup_request_id='" + pickup_request_id + '\'' +
                '}';
    }
}
