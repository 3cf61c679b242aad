/*
 * Sits in the ApacheDS interceptor chain and checks six change operations: add, delete, modify,
 * move, moveAndRename and rename. Each override runs process and then forwards the context with
 * next. process lets replication events through, and also sessions whose authenticated principal
 * has no client address. Otherwise it throws UNWILLING_TO_PERFORM when the service is a
 * GuardianDirectoryService marked as slave. Because the throw happens before next, a refused write
 * never reaches later interceptors.
 */
package io.zennenex.guardian.apacheds.interceptor;

import io.zennenex.guardian.apacheds.GuardianDirectoryService;

import org.apache.directory.api.ldap.model.exception.LdapException;
import org.apache.directory.api.ldap.model.exception.LdapOperationException;
import org.apache.directory.api.ldap.model.message.ResultCodeEnum;
import org.apache.directory.server.core.api.LdapPrincipal;
import org.apache.directory.server.core.api.interceptor.BaseInterceptor;
import org.apache.directory.server.core.api.interceptor.context.AbstractChangeOperationContext;
import org.apache.directory.server.core.api.interceptor.context.AddOperationContext;
import org.apache.directory.server.core.api.interceptor.context.DeleteOperationContext;
import org.apache.directory.server.core.api.interceptor.context.ModifyOperationContext;
import org.apache.directory.server.core.api.interceptor.context.MoveAndRenameOperationContext;
import org.apache.directory.server.core.api.interceptor.context.MoveOperationContext;
import org.apache.directory.server.core.api.interceptor.context.RenameOperationContext;

public class ForbidSlaveWriteInterceptor extends BaseInterceptor {

    @Override
    public void add(AddOperationContext addContext) throws LdapException {
        // process must run before next; its exception stops the chain, and next is then skipped.
        process(addContext);
        next(addContext);
    }

    @Override
    public void delete(DeleteOperationContext deleteContext) throws LdapException {
        process(deleteContext);
        next(deleteContext);
    }

    @Override
    public void modify(ModifyOperationContext modifyContext) throws LdapException {
        process(modifyContext);
        next(modifyContext);
    }

    @Override
    public void move(MoveOperationContext moveContext) throws LdapException {
        process(moveContext);
        next(moveContext);
    }

    @Override
    public void moveAndRename(MoveAndRenameOperationContext moveAndRenameContext) throws LdapException {
        process(moveAndRenameContext);
        next(moveAndRenameContext);
    }

    @Override
    public void rename(RenameOperationContext renameContext) throws LdapException {
        process(renameContext);
        next(renameContext);
    }

    private void process(AbstractChangeOperationContext context) throws LdapOperationException {
        // Replication events pass even on a slave node, so changes pushed from the master are
        // still applied.
        if (context.isReplEvent()) {
            // operations from master
            return;
        }
        // A session with no authenticated principal is not exempt and falls through to the slave
        // check.
        LdapPrincipal authenticatedPrincipal = context.getSession().getAuthenticatedPrincipal();
        if (authenticatedPrincipal != null && authenticatedPrincipal.getClientAddress() == null) {
            // operations from admin
            return;
        }
        // directoryService comes from BaseInterceptor. On a plain DefaultDirectoryService, or on a
        // GuardianDirectoryService whose flag is false, every write is passed on.
        if (directoryService instanceof GuardianDirectoryService &&
                ((GuardianDirectoryService) directoryService).isSlave()) {
            // UNWILLING_TO_PERFORM is the LDAP result code the client receives for the refused
            // change.
            throw new LdapOperationException(ResultCodeEnum.UNWILLING_TO_PERFORM, "Write on slave node is forbidden!");
        }
    }

}
