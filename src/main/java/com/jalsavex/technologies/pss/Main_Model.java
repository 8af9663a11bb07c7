/*
 * Holds one site's fields as plain strings, set by customAsync and read back when a home-list row
 * opens Survey, with no checks or conversion.
 */
package com.jalsavex.technologies.pss;

/**
 * One client site as the API lists it in data.Clients.
 */
public class Main_Model {

    /**
     * Filled from client_name, user_id, client_email, client_location_id, client_latitude,
     * client_longitude, client_address, client_location_region and client_code, in that order.
     * Coordinates stay as text, such as "12.978400", and reach Survey unchanged.
     */
    String bankname, userid, bankemail, location_id, banklatitude, banklogitude, bankaddress, region, branchcode;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBankemail() {
        return bankemail;
    }

    public void setBankemail(String bankemail) {
        this.bankemail = bankemail;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getBanklatitude() {
        return banklatitude;
    }

    public void setBanklatitude(String banklatitude) {
        this.banklatitude = banklatitude;
    }

    public String getBanklogitude() {
        return banklogitude;
    }

    public void setBanklogitude(String banklogitude) {
        this.banklogitude = banklogitude;
    }

    public String getBankaddress() {
        return bankaddress;
    }

    public void setBankaddress(String bankaddress) {
        this.bankaddress = bankaddress;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBranchcode() {
        return branchcode;
    }

    public void setBranchcode(String branchcode) {
        this.branchcode = branchcode;
    }
}
