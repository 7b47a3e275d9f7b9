/*
 * Runs the scripted map objects stored in the inherited EffectManager table, each addressed by an
 * int index and read through getType, getState, getId and the position and box getters.
 * checkHeroContact tests one entry's hit box against hero entry 0 and reacts by the entry's type:
 * it hands the hero an event, spawns a reward, opens a dialog, hurts the hero or resets text pager
 * slot 0. activateEvent runs an entry's own behaviour from its type and state, often by changing
 * the state of other entries found by a linked id and by writing map cells through the static
 * TileMap. Both methods share the GameCanvas given at construction, with its hero, mover, dialog
 * and dialogStep counter.
 */
package unnamed;

import com.action.EffectManager;
import com.action.TileMap;

public final class EventScript extends EffectManager {
    /**
     * Game state that every branch reads and writes; the constructor sets it once.
     */
    GameCanvas game;

    public EventScript(GameCanvas game) {
        super(true);
        this.game = game;
    }

    /**
     * Every contact test builds this entry's box from its position plus offsets, with its width
     * and height, and compares it with the same box built for hero entry 0.
     */
    public final void checkHeroContact(int script) {
        short type = getType(script);
        // objId stays 0, so the hero entry tested is always index 0, and case 200 resets TextPager
        // slot 0.
        int objId = 0;

        int x = getX(script), y = getY(script);

        byte offsetX = getOffsetX(script), offsetY = getOffsetY(script), width = getWidth(script), height = getHeight(script);

        switch (type) {
            case 7:
            case 9:
            case 10:
                // On contact, types 7, 9 and 10 put the hero into state 8 and store this entry's
                // index in hero.eventIndex. setState is called only when the hero is not already
                // in state 8, so repeated contact does not call it again.
                if (game.mover.intersects(x + offsetX, y + offsetY, width, height, game.hero.getX(objId) + game.hero.getOffsetX(objId), game.hero.getY(objId) + game.hero.getOffsetY(objId), game.hero.getWidth(objId), game.hero.getHeight(objId))) {
                    if (game.hero.getState(objId) != 8) {
                        game.hero.setState(objId, 8, 0);
                    }

                    game.hero.eventIndex = script;
                    return;
                }
                break;

            case 101:
            case 108:
            case 112:
            case 117:
                // Reward types need no contact. The reward id comes from the level and from how
                // many rewards have spawned so far, and a result of 0 or less means there is
                // nothing to give.
                int reward = game.mover.getRewardId(game.levelIndex, game.rewardItems.spawnCount);
                // State 1 blocks spawning. Otherwise a type-36 entry is added at y + 10 and the
                // reward item at y + 30; for example, an entry at y 100 gives 110 and 130.
                // Incrementing spawnCount moves the next lookup to the following reward.
                if (getState(script) != 1 && reward > 0) {
                    // Type-36 entries have no behaviour of their own here: activateEvent removes
                    // one the first time it runs on it.
                    add(getX(script), getY(script) + 10, (short) 36, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    game.rewardItems.add(getX(script), getY(script) + 30, (short) reward, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 3);
                    game.rewardItems.spawnCount++;
                    return;
                }
                break;

            case 105:
                if (game.mover.intersects(x + offsetX, y + offsetY, width, height, game.hero.getX(objId) + game.hero.getOffsetX(objId), game.hero.getY(objId) + game.hero.getOffsetY(objId), game.hero.getWidth(objId), game.hero.getHeight(objId))) {
                    // The dialog opens on contact unless the hero's state is 11, 12 or 13, the
                    // only values these two bounds leave out.
                    if (game.hero.getState(objId) <= 10 || game.hero.getState(objId) >= 14) {
                        game.events.add(getX(script), getY(script), (short) 36, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                        game.dialogScript.dialog.show(getDialogId(script));
                    }
                }
                break;

            case 106:
                if (game.mover.intersects(x + offsetX, y + offsetY, width, height, game.hero.getX(objId) + game.hero.getOffsetX(objId), game.hero.getY(objId) + game.hero.getOffsetY(objId), game.hero.getWidth(objId), game.hero.getHeight(objId))) {
                    game.events.add(getX(script), getY(script), (short) 36, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                    // Type 106 sets itself to state 1 while it shows its dialog.
                    setState(script, 1, 0);
                    game.dialogScript.dialog.show(getDialogId(script));

                    // dialogStep moves only from 11 to 12; any other value is left as it is.
                    if (game.dialogStep == 11) {
                        game.dialogStep = 12;
                    }
                }
                break;

            case 118:
                // Type 118 reacts by its own state: in state 4 contact opens its dialog, and in
                // state 5 contact costs one life. activateEvent's type-118 branch puts entries
                // with a linked id into these states.
                if (getState(script) == 4) {
                    if (game.mover.intersects(x + offsetX, y + offsetY, width, height, game.hero.getX(objId) + game.hero.getOffsetX(objId), game.hero.getY(objId) + game.hero.getOffsetY(objId), game.hero.getWidth(objId), game.hero.getHeight(objId))) {
                        game.events.add(getX(script), getY(script), (short) 36, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
                        game.dialogScript.dialog.show(getDialogId(script));
                    }
                } else if (getState(script) == 5) {
                    if (game.mover.intersects(x + offsetX, y + offsetY, width, height, game.hero.getX(objId) + game.hero.getOffsetX(objId), game.hero.getY(objId) + game.hero.getOffsetY(objId), game.hero.getWidth(objId), game.hero.getHeight(objId))) {
                        // Damage applies only while hurtTimer is 0 and then sets it to 50, so
                        // further contact costs no life while the timer stays nonzero.
                        if (game.hero.hurtTimer == 0) {
                            game.hero.life--;
                            game.hero.hurtTimer = 50;
                            return;
                        }
                    }
                }
                break;

            case 200:
                if (game.mover.intersects(x + offsetX, y + offsetY, width, height, game.hero.getX(objId) + game.hero.getOffsetX(objId), game.hero.getY(objId) + game.hero.getOffsetY(objId), game.hero.getWidth(objId), game.hero.getHeight(objId))) {
                    // Type 200 resets TextPager slot 0 (objId is 0 here) and removes itself, so it
                    // fires once. It also moves dialogStep from 9 to 10.
                    TextPager.initStrData(objId);
                    setRemoved(script, true);

                    if (game.dialogStep == 9) {
                        game.dialogStep = 10;
                    }
                    return;
                }
                break;
        }
    }

    /**
     * Runs one entry's behaviour by its type and state. The id-linked branches scan every index
     * from 0 to getCount() - 1 and compare getId, so they change every entry that has the target
     * id, except type 119 with id 59, which stops at the first match.
     */
    public final void activateEvent(int script) {
        short type = getType(script);
        byte var;
        var = getVariant(script);

        switch (type) {
            case 36:
                // Removing the entry on its first activation clears the type-36 entries that
                // checkHeroContact adds.
                setRemoved(script, true);
                return;

            case 102:
                // Types 102, 109, 114 and 120 share one pattern. Variant 0 in state 2 gives the
                // hero a type-6 entry 5 above when value is above 0, with both byte fields set to
                // value - 1 (value 3 gives 2). It then removes itself and clears its cell. A
                // nonzero variant in state 3 replaces itself with a new entry of the same type at
                // the same spot.
                if (var == 0) {
                    if (getState(script) == 2) {
                        if (getValue(script) > 0) {
                            game.hero.add(getX(script), getY(script) - 5, (short) 6, (byte) (getValue(script) - 1), (byte) 0, false, "", (byte) 0, (byte) 0, (byte) (getValue(script) - 1));
                        }

                        setRemoved(script, true);
                        // toRow takes the y coordinate and toColumn the x, so this writes 0 into
                        // the map cell under the entry as the entry goes.
                        TileMap.setTile(TileMap.toRow(getY(script)), TileMap.toColumn(getX(script)), (byte) 0);
                        return;
                    }
                } else if (getState(script) == 3) {
                    setRemoved(script, true);

                    // The new entry takes its tile from game.obstacles at the cell holding the
                    // point 5 above this entry, and carries the value over cast to a byte.
                    addWithTile(game.obstacles.tiles[TileMap.toRow(getY(script) - 5)][TileMap.toColumn(getX(script))],
                            getX(script), getY(script), (short) 102, (byte) 0, (byte) getValue(script), false, "", (byte) 0, (byte) 0, (byte) 0);
                    return;
                }
                break;

            case 106:
                if (getState(script) == 1) {
                    return;
                }
                break;

            case 109:
                if (var == 0) {
                    if (getState(script) == 2) {
                        if (getValue(script) > 0) {
                            game.hero.add(getX(script), getY(script) - 5, (short) 6, (byte) (getValue(script) - 1), (byte) 0, false, "", (byte) 0, (byte) 0, (byte) (getValue(script) - 1));
                        }

                        setRemoved(script, true);
                        TileMap.setTile(TileMap.toRow(getY(script)), TileMap.toColumn(getX(script)), (byte) 0);
                        return;
                    }
                } else if (getState(script) == 3) {
                    setRemoved(script, true);

                    addWithTile(game.obstacles.tiles[TileMap.toRow(getY(script) - 5)][TileMap.toColumn(getX(script))],
                            getX(script), getY(script), (short) 109, (byte) 0, (byte) getValue(script), false, "", (byte) 0, (byte) 0, (byte) 0);
                    return;
                }
                break;

            case 114:
                if (var == 0) {
                    if (getState(script) == 2) {
                        if (getValue(script) > 0) {
                            game.hero.add(getX(script), getY(script) - 5, (short) 6, (byte) (getValue(script) - 1), (byte) 0, false, "", (byte) 0, (byte) 0, (byte) (getValue(script) - 1));
                        }

                        setRemoved(script, true);
                        TileMap.setTile(TileMap.toRow(getY(script)), TileMap.toColumn(getX(script)), (byte) 0);
                        return;
                    }
                } else if (getState(script) == 3) {
                    setRemoved(script, true);

                    addWithTile(game.obstacles.tiles[TileMap.toRow(getY(script) - 5)][TileMap.toColumn(getX(script))],
                            getX(script), getY(script), (short) 114, (byte) 0, (byte) getValue(script), false, "", (byte) 0, (byte) 0, (byte) 0);
                    return;
                }
                break;

            case 120:
                if (var == 0) {
                    if (getState(script) == 2) {
                        if (getValue(script) > 0) {
                            game.hero.add(getX(script), getY(script) - 5, (short) 6, (byte) (getValue(script) - 1), (byte) 0, false, "", (byte) 0, (byte) 0, (byte) (getValue(script) - 1));
                        }

                        setRemoved(script, true);
                        TileMap.setTile(TileMap.toRow(getY(script)), TileMap.toColumn(getX(script)), (byte) 0);
                        return;
                    }
                } else if (getState(script) == 3) {
                    setRemoved(script, true);

                    addWithTile(game.obstacles.tiles[TileMap.toRow(getY(script) - 5)][TileMap.toColumn(getX(script))],
                            getX(script), getY(script), (short) 120, (byte) 0, (byte) getValue(script), false, "", (byte) 0, (byte) 0, (byte) 0);
                    return;
                }
                break;

            case 113:
                // Type 113 in state 3 pairs id 1 with 4, 2 with 3, and 14 with 15. Each entry with
                // the paired id goes to state 1 and moves 18 up. The state check limits the move
                // to once per target even when activation repeats.
                if (getState(script) == 3) {
                    if (getId(script) == 1) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 4) {
                                if (getState(i) != 1) {
                                    setState(i, 1, 0);
                                    setY(i, getY(i) - 18);
                                }
                            }
                        }
                    } else if (getId(script) == 2) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 3) {
                                if (getState(i) != 1) {
                                    setState(i, 1, 0);
                                    setY(i, getY(i) - 18);
                                }
                            }
                        }
                    } else if (getId(script) == 14) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 15) {
                                if (getState(i) != 1) {
                                    setState(i, 1, 0);
                                    setY(i, getY(i) - 18);
                                }
                            }
                        }
                    }
                }

                // A type-113 entry in state 1 clears one fixed cell chosen by its id: id 15 clears
                // x 128, y 256; id 4 clears x 256, y 192; any other id clears x 256, y 96.
                if (getState(script) == 1) {
                    if (getId(script) == 15) {
                        TileMap.setTile(TileMap.toRow(256L), TileMap.toColumn(128L), (byte) 0);
                        return;
                    } else if (getId(script) == 4) {
                        TileMap.setTile(TileMap.toRow(192L), TileMap.toColumn(256L), (byte) 0);
                        return;
                    }

                    TileMap.setTile(TileMap.toRow(96L), TileMap.toColumn(256L), (byte) 0);
                }
                break;

            case 118:
                // Type-118 controllers with id 1 or 7 drive the entries with id 50 or 49.
                // Controller state 0 puts those targets into state 5, state 1 puts them into state
                // 4 after clearing a fixed cell, and state 2 puts them into state 7.
                if (getState(script) == 0) {
                    if (getId(script) == 1) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 50) {
                                if (getState(i) != 5) {
                                    setState(i, 5, 0);
                                }
                            }
                        }
                    } else if (getId(script) == 7) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 49) {
                                if (getState(i) != 5) {
                                    setState(i, 5, 0);
                                }
                            }
                        }
                    }
                }

                if (getState(script) == 1) {
                    if (getId(script) == 1) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 50) {
                                // The cell is rewritten only while it is nonzero. The check sits
                                // inside the loop, so it runs once for each matching entry, but
                                // only the first can find it set.
                                if (TileMap.getTileAt(96, 96) != 0) {
                                    TileMap.setTile(TileMap.toRow(96L), TileMap.toColumn(96L), (byte) 0);
                                }
                                if (getState(i) != 4) {
                                    setState(i, 4, 0);
                                }
                            }
                        }
                    } else if (getId(script) == 7) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 49) {
                                if (TileMap.getTileAt(352, 544) != 0) {

                                    TileMap.setTile(TileMap.toRow(352L), TileMap.toColumn(544L), (byte) 0);
                                }

                                if (getState(i) != 4) {
                                    setState(i, 4, 0);
                                }
                            }
                        }
                    }
                }

                if (getState(script) == 2) {

                    if (getId(script) == 1) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 50) {
                                if (getState(i) != 7) {
                                    setState(i, 7, 0);
                                }
                            }
                        }
                    } else if (getId(script) == 7) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 49) {
                                if (getState(i) != 7) {
                                    setState(i, 7, 0);
                                }
                            }
                        }
                    }
                }

                // A type-118 target in state 5 sets its fixed cell back to 1, undoing the clear
                // made in controller state 1: id 50 at 96, 96 and id 49 at y 352, x 544.
                if (getState(script) == 5) {
                    if (getId(script) == 50 && TileMap.getTileAt(96, 96) != 1) {

                        TileMap.setTile(TileMap.toRow(96L), TileMap.toColumn(96L), (byte) 1);
                    }

                    if (getId(script) == 49 && TileMap.getTileAt(352, 544) != 1) {

                        TileMap.setTile(TileMap.toRow(352L), TileMap.toColumn(544L), (byte) 1);
                        return;
                    }
                }
                break;

            case 119:
                // Type 119 in state 1 links id 59 to 60, 58 to 57, and 5 to 6, putting targets
                // into state 5. For id 59 the loop returns at the first id-60 entry, so only that
                // one changes.
                if (getState(script) == 1) {
                    if (getId(script) == 59) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 60) {
                                if (getState(i) != 5) {
                                    setState(i, 5, 0);
                                }
                                return;
                            }
                        }
                    } else if (getId(script) == 58) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 57) {
                                if (getState(i) != 5) {
                                    setState(i, 5, 0);
                                }
                            }
                        }
                    } else if (getId(script) == 5) {
                        for (int i = 0; i < getCount(); i++) {
                            if (getId(i) == 6) {
                                if (getState(i) != 5) {
                                    setState(i, 5, 0);
                                }
                            }
                        }
                    }
                }

                // In state 5 a type-119 entry clears a fixed cell by its id: id 60 at y 192, x 64;
                // id 57 at y 288, x 384; any other id at y 96, x 416.
                if (getState(script) == 5) {
                    if (getId(script) == 60) {
                        TileMap.setTile(TileMap.toRow(192L), TileMap.toColumn(64L), (byte) 0);
                        return;
                    } else if (getId(script) == 57) {
                        TileMap.setTile(TileMap.toRow(288L), TileMap.toColumn(384L), (byte) 0);
                        return;
                    }

                    TileMap.setTile(TileMap.toRow(96L), TileMap.toColumn(416L), (byte) 0);
                    return;
                }
                break;
        }
    }
}
