/*
 * Operators list reply with mobile circles, an image base path, a status and a version.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.util.List;

public class OperatorsResponse {
    public String imageBasePath;
    public List<Operator> operatorsWithImage;
    public List<MobileCircle> mobileCircles;
    public String status;
    public String version;
}
