/*
 * Callback that receives either a parsed StatusResponse or a plain OlaResponse.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;

public interface ResponseListener {
  void onStatusResponse(StatusResponse response);

  void onOlaResponse(OlaResponse response);
}
