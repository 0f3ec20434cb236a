/*
 * Scene list model: a list of Container entries, each pairing an integer scene id with an info
 * holder of a name and an integer type, all reached through plain getters and setters. Neither
 * this class nor its inner classes implement Serializable.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

public class SceneList {
    private List<Container> scene_list;

    public List<Container> getScene_list() {
        return scene_list;
    }

    public void setScene_list(List<Container> scene_list) {
        this.scene_list = scene_list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SceneList{");
        sb.append(" scene_list=").append(scene_list).append(" | ");
        // Each toString in this class appends Object's toString, which is the class name and hash
        // code, so two instances with equal fields print differently.
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Container and info are non-static inner classes, so each instance can only be created
     * through an enclosing SceneList instance.
     */
    public class Container {

        private int sceneid;

        public int getSceneid() {
            return sceneid;
        }

        public void setSceneid(int sceneid) {
            this.sceneid = sceneid;
        }

        public info getInfo() {
            return info;
        }

        public void setInfo(info info) {
            this.info = info;
        }

        /**
         * The field has the same name, info, as its type; inside the accessors the bare name
         * refers to the field.
         */
        private info info;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("Container{");
            builder.append(" sceneid=").append(sceneid).append(" | ");
            builder.append(" info=").append(info).append(" | ");
            builder.append(" this=").append(super.toString());
            builder.append('}');
            return builder.toString();
        }
    }

    public class info {

        private String sName;
        private int sType;

        public String getsName() {
            return sName;
        }

        public void setsName(String sName) {
            this.sName = sName;
        }

        public int getsType() {
            return sType;
        }

        public void setsType(int sType) {
            this.sType = sType;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("info{");
            sb.append(" sName='").append(sName).append("' | ");
            sb.append(" sType='").append(sType).append("' | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

}
