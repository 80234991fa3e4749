/*
 * Builds device command 0x1D 0x0B, which carries one integer field and is answered by an empty
 * success response.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;

@TaskBinding(code = {0x1D, 0x0B}, responseClass = BehaviorCommand.BehaviorCommandResponse.class)
public class BehaviorCommand extends AbstractCommand {

    @FieldBinding(name = "行为指示", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int cmd;

    // Callers outside this package and its subclasses must use the two factories below, which fix
    // the field to 0x01 or 0x02.
    protected BehaviorCommand(int cmd) {
        this.cmd = cmd;
    }

    public static BehaviorCommand createCommandOne(){
        return new BehaviorCommand(0x01);
    }

    public static BehaviorCommand createCommandTwo(){
        return new BehaviorCommand(0x02);
    }

    public static class BehaviorCommandResponse extends SuccessResult {

    }

}
