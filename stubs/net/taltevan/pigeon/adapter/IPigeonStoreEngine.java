/*
 * Stand-in for the platform's storage server client (pigeon): the store that the services use.
 */
package net.taltevan.pigeon.adapter;

import net.taltevan.pigeon.flexobject.IFlexObjectFactory;
import net.taltevan.pigeon.idgenerator.IIdGenerator;
import net.taltevan.pigeon.list.IListFactory;
import net.taltevan.pigeon.lock.ILock;

public interface IPigeonStoreEngine {
    IFlexObjectFactory getFlexObjectFactory();

    IListFactory getListFactory();

    IIdGenerator getIdGenerator();

    ILock getLock();
}
