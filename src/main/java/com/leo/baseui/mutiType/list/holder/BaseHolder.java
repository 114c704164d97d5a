/*
 * Fills a subclass's view fields by reflection when the holder is built. A field with ResourceId
 * uses that id; a field with ResourceName of type "id" looks its id up by name in the app package.
 * The matching view from itemView is then assigned to the field. Fields marked ignore, or with
 * neither annotation, are left alone.
 */
package com.leo.baseui.mutiType.list.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.leo.baseui.annotation.ResourceId;
import com.leo.baseui.annotation.ResourceName;

import java.lang.reflect.Field;

public class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);

        // get resource id
        Class<?> targetClass = getClass();
        // Walks from the runtime class up through its superclasses and stops before
        // RecyclerView.ViewHolder, so fields inherited from intermediate holders are filled too.
        do {
            for(Field field:targetClass.getDeclaredFields()){
                field.setAccessible(true);
                ResourceId resourceId = field.getAnnotation(ResourceId.class);
                int id = 0;
                if(resourceId == null){
                    ResourceName resourceName = field.getAnnotation(ResourceName.class);
                    if(resourceName == null || resourceName.ignore() || !TextUtils.equals("id",resourceName.type())){
                        continue;
                    }else{
                        id = itemView.getResources().getIdentifier(resourceName.value(),resourceName.type(),itemView.getContext().getPackageName());
                    }
                }else{
                    if(resourceId.ignore())continue;
                    id = resourceId.value();
                }

                // A name that matches no resource gives id 0 from getIdentifier, so that field is
                // skipped.
                if(id != 0){
                    try {
                        field.set(this,itemView.findViewById(id));
                    } catch (Exception e) {
                        throw new RuntimeException("Could not set view (" + id +
                                ") to " + field,e);
                    }
                }
            }
            targetClass = targetClass.getSuperclass();
        }while (targetClass != RecyclerView.ViewHolder.class);


    }
}
