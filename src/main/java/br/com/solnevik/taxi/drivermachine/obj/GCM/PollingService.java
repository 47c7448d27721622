package br.com.solnevik.taxi.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.ServiceExecutor;

import java.util.ArrayList;

/**
 * Base dos serviços de polling: o laço (run) roda numa thread própria, iniciada em
 * onStartCommand, e para quando o serviço é destruído.
 */
public abstract class PollingService extends Service implements Runnable {

    /**
     * Set on the main thread in onDestroy and read by the loop thread, hence volatile.
     */
    protected volatile boolean stop = false;
    protected ArrayList<ServiceExecutor> serviceArray;

    private Thread thread;
    private ServiceExecutor servicoStatus;
    private ServiceExecutor servicoPosicao;
    private ServiceExecutor servicoCorridasDisponiveis;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uma só thread por vez; depois de um logout o laço termina e pode ser iniciado de novo.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, getClass().getSimpleName());
            thread.start();
        }
        // After a kill, the system restarts the service and calls this again with a null intent,
        // which starts a new loop thread.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This only signals the loop; the thread ends the next time run checks the flag.
        stop = true;
        super.onDestroy();
    }

    /**
     * Status do taxista, posição, status da corrida e corridas disponíveis.
     */
    protected ArrayList<ServiceExecutor> popularServicos() {
        FactoryPollingService factory = FactoryPollingService.getInstance();
        servicoStatus = factory.getServiceStatus(this);
        servicoPosicao = factory.getServicePosicao(this);
        // These three are kept in fields so the call...Now methods can trigger them. The ride
        // status executor is only added to the list.
        servicoCorridasDisponiveis = factory.getServiceCorridasDisponiveis(this);

        ArrayList<ServiceExecutor> servicos = new ArrayList<>();
        servicos.add(servicoStatus);
        servicos.add(servicoPosicao);
        servicos.add(factory.getServiceStatusCorrida(this));
        servicos.add(servicoCorridasDisponiveis);
        return servicos;
    }

    public void callServicePosicaoNow() {
        // A no-op until popularServicos has run.
        if (servicoPosicao != null) servicoPosicao.setHitted();
    }

    public void callServiceSolicitacaoNow() {
        if (servicoCorridasDisponiveis != null) servicoCorridasDisponiveis.setHitted();
    }

    public void callServiceStatusNow() {
        if (servicoStatus != null) servicoStatus.setHitted();
    }
}
