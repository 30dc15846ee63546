/*
 * Holds one invoice's customer name, account number, mobile, username and date as public fields,
 * optionally with an invoice number.
 */
package com.valletec.iconradius;

public class invoicegen {
    public String name,accno,mbl,usrname,date,invno;
    public invoicegen(String name,String accno,String mbl,String usrname,String date){
        this.name=name;
        this.accno=accno;
        this.mbl=mbl;
        this.usrname=usrname;
        this.date=date;
    }
    /**
     * The five-argument constructor leaves invno null; this one also sets it.
     */
    public invoicegen(String name,String accno,String mbl,String usrname,String date,String invno){
        this.name=name;
        this.accno=accno;
        this.mbl=mbl;
        this.usrname=usrname;
        this.date=date;
        this.invno=invno;
    }
}
