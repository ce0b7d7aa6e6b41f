select p.id as idParcelamento, p.numerocontrato as numeroContrato, p.anocontrato as anoContrato,
       cg.tipocadastro as tipoCadastro, cg.cadastrogeral as cadastroGeral, p.dataparcelamento as dataParcelamento,
       (select count(*)
          from tribdebito d
          join tribdebitoparcela dp on dp.entidade = d.entidade and dp.exercicio = d.exercicio and dp.tipocadastro = d.tipocadastro
                                  and dp.cadastrogeral = d.cadastrogeral and dp.guiarecolhimento = d.guiarecolhimento
                                  and dp.subdivida = d.subdivida
          join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito
         where d.idparcelamento = p.id and sp.tiposituacaoparcela = 'ABERTO'
               $[FiltroParcelasDesfazerParcelamento]) as quantidadeParcelasVencidas,
       (select count(*)
          from tribdebito d
          join tribdebitoparcela dp on dp.entidade = d.entidade and dp.exercicio = d.exercicio and dp.tipocadastro = d.tipocadastro
                                  and dp.cadastrogeral = d.cadastrogeral and dp.guiarecolhimento = d.guiarecolhimento
                                  and dp.subdivida = d.subdivida
          join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito
         where d.idparcelamento = p.id and sp.tiposituacaoparcela = 'ABERTO'
               $[FiltroParcelasVencer]) as quantidadeParcelasAVencer
  from tribparcelamento p
  join tribcadastrogeral cg on cg.idkey = p.idcadastrogeral
 where p.situacao = 1
   and exists (select 1 from tribdebito d where d.idparcelamento = p.id
                 and d.entidade = :entidade and d.exercicio <= :exercicio)
   $[FiltroDesfazerParcelamento]
 order by p.anocontrato, p.numerocontrato
