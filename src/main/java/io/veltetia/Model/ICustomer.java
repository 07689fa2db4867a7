/*
 * Id and name accessors shared by customer-side records such as Department.
 */
package io.veltetia.Model;

public interface ICustomer {
    long getId();
    String getName();
    void setId(long id);
    void setName(String name);

}
