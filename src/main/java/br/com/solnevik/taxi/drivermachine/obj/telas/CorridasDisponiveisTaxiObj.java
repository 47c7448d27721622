/*
 * Process-wide singleton that holds the ride lists shown on the main screen. It also tracks which
 * available rides and pending rides were already announced. The array setters swap any null for an
 * empty array, so readers can take length without checks. addCorridaDisponivel and the
 * pending-alert pair are synchronized on the instance; the plain getters and setters are not.
 */
package br.com.solnevik.taxi.drivermachine.obj.telas;

import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasProgramadasObj;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Listas de corridas que a tela principal mostra, mantidas em memória entre as consultas.
 */
public class CorridasDisponiveisTaxiObj {

    private static CorridasDisponiveisTaxiObj instance = null;

    private CorridasDisponiveisObj.CorridaJson[] corridasJson = new CorridasDisponiveisObj.CorridaJson[0];
    private CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes = new CorridasPendentesObj.CorridaPendenteJson[0];
    private CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas = new CorridasProgramadasObj.CorridaProgramadaJson[0];
    /**
     * This set grows for the life of the instance and no shown method removes ids, so each id is
     * reported as new at most once.
     */
    private final HashSet<String> idsVistos = new HashSet<>();
    private String hashPendentes;
    private String hashProgramadas;
    private final HashSet<Integer> pendentesAlertados = new HashSet<>();

    private CorridasDisponiveisTaxiObj() {
    }

    public static synchronized CorridasDisponiveisTaxiObj getInstance() {
        if (instance == null) {
            instance = new CorridasDisponiveisTaxiObj();
        }
        return instance;
    }

    /**
     * Retorna os ids ainda não vistos, que passam a contar como vistos.
     */
    public synchronized ArrayList<String> addCorridaDisponivel(CorridasDisponiveisObj.CorridaJson[] corridas) {
        ArrayList<String> novas = new ArrayList<>();
        if (corridas == null) return novas;
        for (CorridasDisponiveisObj.CorridaJson corrida : corridas) {
            // HashSet.add returns false for an id already present. Example: a first call with A,B
            // returns [A,B] and a second call with B,C returns [C]. An id repeated within one
            // array is returned once.
            if (idsVistos.add(corrida.getId())) {
                novas.add(corrida.getId());
            }
        }
        return novas;
    }

    public void addCorridaPendente(String hash) {
        hashPendentes = hash;
    }

    public void addCorridaProgramada(String hash) {
        hashProgramadas = hash;
    }

    /**
     * Uma pendente alerta enquanto não estiver entre as alertadas da última troca.
     */
    public synchronized boolean alertaPendente(int id) {
        return !pendentesAlertados.contains(id);
    }

    public synchronized void trocaPendentes(int[] ids) {
        // The set is replaced, not merged: after trocaPendentes([5,7]) and then
        // trocaPendentes([7]), id 5 alerts again. A null array just empties the set, so every
        // pending id alerts.
        pendentesAlertados.clear();
        if (ids == null) return;
        for (int id : ids) pendentesAlertados.add(id);
    }

    public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
        return corridasJson;
    }

    public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
        // Null becomes an empty array so MainTaxistaActivity.atualizarLista can read length
        // directly; the two setters below do the same.
        this.corridasJson = corridasJson == null ? new CorridasDisponiveisObj.CorridaJson[0] : corridasJson;
    }

    public CorridasPendentesObj.CorridaPendenteJson[] getCorridasPendentes() {
        return corridasPendentes;
    }

    public void setCorridasPendentes(CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes) {
        this.corridasPendentes = corridasPendentes == null ? new CorridasPendentesObj.CorridaPendenteJson[0] : corridasPendentes;
    }

    public CorridasProgramadasObj.CorridaProgramadaJson[] getCorridasProgramadas() {
        return corridasProgramadas;
    }

    public void setCorridasProgramadas(CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas) {
        this.corridasProgramadas = corridasProgramadas == null ? new CorridasProgramadasObj.CorridaProgramadaJson[0] : corridasProgramadas;
    }
}
