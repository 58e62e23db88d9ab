/*
 * Plain mutable holder for one merchant's numeric id, display name and merchant code.
 */
package com.dramevan.hlmodel.d;

public class Merchant {
    public long id;
    public String name;
    public String merchantCode;

    public Merchant(long id, String name, String merchantCode){
        this.id = id;
        this.name = name;
        this.merchantCode = merchantCode;
    }
}
