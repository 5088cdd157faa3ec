// Stand-in for the platform's metadata category: which part of a form's metadata is read.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form,
    Entity
}
