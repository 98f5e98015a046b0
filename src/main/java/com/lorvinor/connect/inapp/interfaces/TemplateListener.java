package com.lorvinor.connect.inapp.interfaces;

import com.lorvinor.connect.inapp.templates.InAppTemplate;

public interface TemplateListener {
    /**
     * Callback for template listener. on templete ready
     * @param template the template that is ready
     *
     */
    void onTemplateReady(InAppTemplate template);

}
